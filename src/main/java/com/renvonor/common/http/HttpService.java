/*
 * Declares the app's HTTP API as a Retrofit service. Each method binds one relative server path
 * and its GET query or POST form, multipart or field-map parameters. Each returns an RxJava 1
 * Observable of a response wrapper: BaseResp, SimpResp holding one value, or QueryResp holding a
 * payload. The interface keeps no state, and calls do not depend on each other. Several paths,
 * such as um/queryconcern, um/queryuser and um/querypersonal, are declared by more than one
 * method, so the same endpoint can be parsed into different entity types or filtered by different
 * parameters.
 */
package com.renvonor.common.http;

import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.AgencyInfo;
import com.renvonor.model.entity.AgencyMemberInfo;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.CityGroup;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.DiscountInfo;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.GiftLabelInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RecommendInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.ShowInfo;
import com.renvonor.model.entity.TalentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.model.entity.UserTaskInfo;
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.model.entity.VipInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpService {

    //获取当前的登录状态
    @GET("um/checklogin")
    Observable<SimpResp<LoginResult>> checkLogin(@Query("refresh") int refresh);

    /**
     * 获得验证码的图片
     */
    @GET("verifycode")
    Observable<ResponseBody> verifyCode();

    //app登陆
    @FormUrlEncoded
    @POST("um/applogin")
    Observable<SimpResp<LoginResult>> login(@Field("account")String account,@Field("password")String password,@Field("imei")String imei);

    //得到忘记密码邮件
    @GET("resetpassword")
    Observable<BaseResp> forgotPassword(@Query("email") String email,@Query("validateCode") String validateCode);

    //注册
    @FormUrlEncoded
    @POST("um/appregister")
    Observable<SimpResp<LoginResult>> register(@Field("account")String account,@Field("password")String password,@Field("email")String email);

    //查询用户的详细资料
    @GET("um/queryuser")
    Observable<QueryResp<List<UserInfo>>> queryUser(@Query("id") Integer id);

    //查询天赋申请
    @GET("talent/querytalent")
    Observable<QueryResp<List<TalentInfo>>> queryTalentRequest(@Query("queryType") int queryType,@Query("start") int start,
                                                               @Query("offset") int offset, @Query("id") Integer id);

    //查询公会
    @GET("agency/queryagency")
    Observable<QueryResp<List<AgencyInfo>>> queryAgency(@Query("queryType") int queryType,@Query("start") int start,
                                                        @Query("offset") int offset, @Query("status") int status,
                                                        @Query("id") Integer id);

    //订阅天赋
    @FormUrlEncoded
    @POST("talent/subscribe")
    Observable<BaseResp> requestTalent(@Field("identify")String identify,@Field("introduce")String introduce,@Field("phoneNumber")String phoneNumber,@Field("name")String name);

    //修改个人信息
    @FormUrlEncoded
    @POST("um/edituserinfo")
    Observable<BaseResp> changeUserInfo(@Field("area")String area,@Field("sex")Integer sex,@Field("email")String email,
                                                           @Field("nickname")String nickname,@Field("birthday")String birthday);

    //修改密码
    @FormUrlEncoded
    @POST("um/appeditpwd")
    Observable<BaseResp> changePassword(@Field("oldPwd")String oldPwd,@Field("newPwd")String newPwd);

    //修改头像
    @FormUrlEncoded
    @POST("um/editimage")
    Observable<BaseResp> changeAvatar(@Field("fileName")String fileName,@Field("x")int x,@Field("y")int y,@Field("destWidth")int destWidth,
                                      @Field("destHeight")int destHeight, @Field("showWidth")int showWidth,@Field("showHeight")int showHeight);

    //上传文件
    @Multipart
    @POST("common/uploadfile")
    Observable<SimpResp<String>> uploadFile(@Part MultipartBody.Part file);

    //查询历史动态
    @GET("um/querydynamic")
    Observable<QueryResp<List<MomentInfo>>> queryMoment(@Query("queryType") int queryType,@Query("start") int start,
                                                        @Query("offset") int offset, @Query("userId") Integer userId);
    //查询等级
    @GET("common/querylevel")
    Observable<QueryResp<List<LevelInfo>>> queryLevel();




    //所有关于任务的接口

    //查询任务
    @GET("um/querymission")
    Observable<QueryResp<List<UserTaskInfo>>> queryTask();

    //获得任务的奖励
    @GET("um/missionreward")
    Observable<BaseResp> getReward(@Query("userMissionId") Long userMissionId);

    /**
     * 查询轮播图等广告
     * @param adtype 广告的类型
     */
    @GET("common/advertise")
    Observable<QueryResp<List<AdverseInfo>>> queryAdvertise(@Query("adtype") int adtype);

    /**
     * 查询推荐内容
     */
    @GET("home/recommend")
    Observable<QueryResp<List<RecommendInfo>>> queryRecommends();

    /**
     * 获得所有分区的内容
     */
    @GET("common/queryarea")
    Observable<QueryResp<List<CityGroup>>> queryArea();

    /**
     * 查询礼物列表
     */
    @GET("um/gifts")
    Observable<QueryResp<List<GiftLabelInfo>>> queryGifts();

    /**
     * 获取展示内容
     */
    @GET("common/queryshow")
    Observable<QueryResp<List<ShowInfo>>> queryShow(@Query("time") String time);

    //所有关于第三方登录接口

    /**
     * 三方登录
     */
    @FormUrlEncoded
    @POST("sns/applogin")
    Observable<SimpResp<LoginResult>> snsLogin(@Field("token")String token,@Field("type") String type,@Field("imei") String imei);

    //保存手机号码等信息
    @FormUrlEncoded
    @POST("um/addmobile")
    Observable<BaseResp> savePhoneInfo(@FieldMap Map<String, String> map);

    //查询主播信息
    @GET("um/queryuser")
    Observable<QueryResp<List<RoomInfo>>> queryTalent(@Query("id") Integer id);

    //查询人气排行榜
    @GET("rank/popular")
    Observable<QueryResp<RankLabelInfo<RoomInfo>>> queryPopular(@Query("start") int start, @Query("offset") int offset);

    //按时间类型查询排行榜
    @GET("rank/pop")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryPop(@Query("start") int start, @Query("offset") int offset, @Query("timeType") int timeType);
    /**
     * Takes the same start, offset and timeType parameters as queryPop and parses into the same
     * RankLabelInfo of UserInfo, so only the path differs. timeType is a primitive int and is
     * always appended, so a caller cannot leave it out the way a null Integer filter would be. For
     * example, start 0, offset 20 and timeType 1 become rank/rich?start=0&offset=20&timeType=1,
     * with the parameters in declaration order.
     */
    @GET("rank/rich")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryRich(@Query("start") int start, @Query("offset") int offset, @Query("timeType") int timeType);
    /**
     * Uses the same parameters as the pop and rich rankings, so a caller can switch between the
     * three time-based rankings by method alone. Changing the entity type here changes only how
     * this path's data is parsed. Rankings that return rooms instead use the pattern of
     * queryPopular and queryLabelRank, which declare RankLabelInfo of RoomInfo.
     */
    @GET("rank/star")
    Observable<QueryResp<RankLabelInfo<UserInfo>>> queryStar(@Query("start") int start, @Query("offset") int offset, @Query("timeType") int timeType);

    //关注相关
    //添加关注
    @FormUrlEncoded
    @POST("um/addconcern")
    Observable<SimpResp<Integer>> follow(@Field("roomId") Integer roomId);

    //去除关注
    @FormUrlEncoded
    @POST("um/delconcern")
    Observable<SimpResp<Integer>> unfollow(@Field("roomId") Integer roomId);

    //查询关注
    @GET("um/queryconcern")
    Observable<QueryResp<FollowInfo<List<UserInfo>>>> queryFollow(@Query("queryType") int queryType,@Query("start") int start, @Query("offset") int offset
            , @Query("roomId") Integer roomId,@Query("concernType") int concernType);

    /**
     * Calls the same um/queryconcern path as queryFollow, but sends userId instead of roomId and
     * parses the list as RoomInfo rather than UserInfo. The response shape therefore comes from
     * the declared type, not the path. userId is a boxed Integer, so passing null drops it and
     * leaves only queryType, start, offset and concernType. Example: queryType 1, start 0, offset
     * 10, userId null and concernType 2 become
     * um/queryconcern?queryType=1&start=0&offset=10&concernType=2.
     */
    @GET("um/queryconcern")
    Observable<QueryResp<FollowInfo<List<RoomInfo>>>> queryFollowedOrWatched(@Query("queryType") int queryType, @Query("start") int start, @Query("offset") int offset
            , @Query("userId") Integer userId,@Query("concernType") int concernType);

    /**
     * Third binding of um/queryconcern, with no start or offset, and with both roomId and userId
     * present. Either id can be passed as null to drop it from the URL. QueryResp is used as a raw
     * type, so the converter receives no type argument for its payload and callers get no typed
     * data from it; only fields the wrapper declares itself are usable without casting. Changing
     * this to a parameterised type changes how the body is parsed for every caller.
     */
    @GET("um/queryconcern")
    Observable<QueryResp> queryFollowSum(@Query("queryType") int queryType, @Query("roomId") Integer roomId,@Query("userId") Integer userId,@Query("concernType") int concernType);

    //搜索
    @GET("um/search")
    Observable<QueryResp<List<RoomInfo>>> search(@Query("queryType") int queryType, @Query("keyword") String keyword, @Query("mode") int mode);

    //加入公会
    @FormUrlEncoded
    @POST("agency/addagencymem")
    Observable<SimpResp<String>> joinAgency(@Field("family") int family);

    //提交反馈
    @FormUrlEncoded
    @POST("um/feedback")
    Observable<BaseResp> feedback(@Field("contact") String contact, @Field("content") String content);

    //查询公会成员
    @GET("agency/queryagencymem")
    Observable<QueryResp<List<AgencyMemberInfo>>> queryAgencyMember(@Query("queryType") int queryType, @Query("start") int start,
                                                                    @Query("offset") int offset, @Query("id") Integer id
            ,@Query("status") Integer status,@Query("memberType") Integer memberType,@Query("family") Integer family);

    //查询公会天赋
    @GET("agency/queryagencytalent")
    Observable<QueryResp<List<RoomInfo>>> queryAgencyTalent(@Query("queryType") int queryType, @Query("start") int start,
                                                                    @Query("offset") int offset, @Query("agencyId") Integer agencyId);

    //查询会员
    @GET("common/queryvip")
    Observable<QueryResp<List<VipInfo>>> queryVIP(@Query("vipStatus") Integer vipStatus);

    //查询座驾
    @GET("common/querycar")
    Observable<QueryResp<List<CarInfo>>> queryCar(@Query("queryType") int queryType);

    //购买会员
    @FormUrlEncoded
    @POST("um/ordervip")
    Observable<BaseResp> buyVIP(@Field("vipId") int vipId, @Field("unit") String unit);

    //购买座驾
    @FormUrlEncoded
    @POST("um/ordercar")
    Observable<BaseResp> buyCar(@Field("carId") int carId, @Field("unit") String unit);

    //查询已购会员
    @GET("um/querypersonal")
    Observable<QueryResp<List<UserOrderedInfo<UserVIPInfo>>>> queryOrderedVIP(@Query("queryType") int queryType, @Query("goodsType") String goodsType,@Query("userId") Integer userId);

    //查询已购车辆
    @GET("um/querypersonal")
    Observable<QueryResp<List<UserOrderedInfo<CarInfo>>>> queryOrderedCar(@Query("queryType") int queryType, @Query("goodsType") String goodsType,@Query("userId") Integer userId);

    //查询相册
    @GET("um/queryalbum")
    Observable<QueryResp<List<AlbumInfo>>> queryAlbum(@Query("queryType") int queryType, @Query("start") int start,
                                                      @Query("offset") int offset, @Query("userId") Integer userId);

    //查询标签排行榜
    @GET("home/labelrank")
    Observable<QueryResp<List<RankLabelInfo>>> queryLabelRanks();

    //查询标签排行
    @GET("rank/label")
    Observable<QueryResp<RankLabelInfo<RoomInfo>>> queryLabelRank(@Query("start") int start, @Query("offset") int offset, @Query("labelId") Integer labelId);

    //查询配置
    @GET("common/queryconfigs")
    Observable<SimpResp<ConfigInfo>> queryConfigs();

    //查询直播间开播状态
    @GET("um/onlineinfo")
    Observable<SimpResp<RoomInfo>> queryOnline(@Query("id") Integer id);

    //添加相册
    @FormUrlEncoded
    @POST("um/addalbum")
    Observable<BaseResp> addAlbum(@Field("resource") String resource);

    //查询折扣信息
    @GET("common/querydiscount")
    Observable<SimpResp<DiscountInfo>> queryDiscount(@Query("goodsType") String goodsType);

    //删除相册
    @FormUrlEncoded
    @POST("um/delalbum")
    Observable<BaseResp> deleteAlbum(@Field("albumId") Integer albumId);

    //查询动态评论
    @GET("um/querydynamicreply")
    Observable<QueryResp<List<CommentInfo>>> queryComment(@Query("queryType") int queryType, @Query("start") int start,
                                                          @Query("offset") int offset, @Query("dynamicid") Integer dynamicid);

    //添加动态评论
    @FormUrlEncoded
    @POST("um/adddynamicreply")
    Observable<BaseResp> comment(@Field("dynamicid") int dynamicid, @Field("content") String content);

    //退出家族
    @FormUrlEncoded
    @POST("agency/quitagency")
    Observable<BaseResp> quitAgency(@Field("family") int family);
}
