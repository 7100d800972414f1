/*
 * Adds the car's name and image read from an enter frame; both stay null when the frame has none.
 */
package net.priralix.socket.message;

/** A user came into the room, maybe driving a car. */
public class Enter extends DisplayMessage {
	private String carName;
	private String carImg;

	public String getCarName() {
		return carName;
	}

	public String getCarImg() {
		return carImg;
	}
}
