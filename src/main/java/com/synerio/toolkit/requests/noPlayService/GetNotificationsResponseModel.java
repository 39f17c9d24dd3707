/*
 * Is a list of wrappers, each optionally holding a notification document with heading, content
 * text, url, a timestamp and author id. There is only the reading direction: getDocuments builds
 * one NotificationModel per present document from heading, content text, url and datetime, and
 * author_id is never read.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.models.NotificationModel;

import java.util.ArrayList;
import java.util.List;

class GetNotificationsResponseModel extends ArrayList<GetNotificationsResponseModel.GetNotificationsResponselModel> {

    public class GetNotificationsResponselModel {
        @SuppressWarnings("unused")
        public GetNotificationsResponseModel.GetNotificationsResponselModel.DocumentModel document;
        public class DocumentModel extends FieldsModel {

            private class FieldsNotificationsModel {

                public StringValue heading;
                public TimestampValue datetime;
                public StringValue url;
                public StringValue contenttext;
                public StringValue author_id;
            }

            public FieldsNotificationsModel fields;
        }
    }

    public List<NotificationModel> getDocuments() {
        List<NotificationModel> messages = new ArrayList<>();
        for (GetNotificationsResponseModel.GetNotificationsResponselModel doc : this) {
            if (doc.document != null) {
                // heading, contenttext and url must be present, or this throws
                // NullPointerException; a missing datetime gives null, as does a datetime whose
                // text fits neither timestamp pattern.
                messages.add(new NotificationModel(
                        doc.document.fields.heading.getValue(),
                        doc.document.fields.contenttext.getValue(),
                        doc.document.fields.url.getValue(),
                        doc.document.fields.datetime !=null ? doc.document.fields.datetime.getValue() : null));
            }
        }
        // Wrappers without a document are skipped, so an empty or all-empty list gives an empty
        // result.
        return messages;
    }

}
