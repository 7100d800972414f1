/*
 * Callbacks for an agency list query: success with a refresh flag and response, or failure text.
 */
package com.renvonor.ui.view;

import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.AgencyInfo;

import java.util.List;

public interface AgencyListView extends BaseView {
    void queryAgencySucc(boolean refreshFlag, QueryResp<List<AgencyInfo>> resp);
    void queryAgencyFailed(String result);
}
