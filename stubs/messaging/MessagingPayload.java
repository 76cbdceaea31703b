package messaging;

/**
 * Stand-in (payment SDK): one message from the payment service.
 */
public class MessagingPayload {

	private final String mTitle;
	private final String mMessage;
	private final String mButtonText;

	public MessagingPayload(String title, String message, String buttonText) {
		mTitle = title;
		mMessage = message;
		mButtonText = buttonText;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getButtonText() {
		return mButtonText;
	}
}
