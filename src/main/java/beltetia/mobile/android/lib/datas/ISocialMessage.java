/*
 * Read-only view of one social-network post: author, text, links, photo and time. Jackson picks
 * the concrete class from the payload.
 */
package beltetia.mobile.android.lib.datas;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Jackson reads the socialNetwork property to pick the class: "twitter" maps to TwitterMessage and
 * "facebook" to FacebookMessage.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="socialNetwork")
@JsonSubTypes({
    @JsonSubTypes.Type(value=TwitterMessage.class, name="twitter"),
    @JsonSubTypes.Type(value=FacebookMessage.class, name="facebook")
})
public interface ISocialMessage {

	String getAuthorImage();
	String getAuthorName();
	String getAuthorUrl();
	String getDateTime();
	String getDetailUrl();
	String getLinkUrl();
	String getPhotoUrl();
	String getSocialNetwork();
	String getText();
	Long getTimestamp();
	String getType();
	String getUrl();
}
