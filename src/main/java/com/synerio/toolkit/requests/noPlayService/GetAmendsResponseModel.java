/*
 * Is itself a list of wrappers, each optionally holding an amend document whose fields carry body,
 * title, author id, a hidden flag and an es map with its own title and body. getDocuments walks
 * the list, skips wrappers without a document and builds one AmendModel per document. The
 * DocumentModel constructor goes the other way, taking body and title in the current app language
 * plus author id and hidden from an AmendModel. It leaves es unset, so a document built here
 * carries no es copy.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.AmendModel;

import java.util.ArrayList;
import java.util.List;

class GetAmendsResponseModel extends ArrayList<GetAmendsResponseModel.DocumentExternalModel> {

    @SuppressWarnings("unused")
    public class DocumentExternalModel {

        public DocumentModel document;

        public class DocumentModel extends FieldsModel {

            @SuppressWarnings("unused")
            private class FieldsAmendsModel {

                public StringValue body;
                /**
                 * Read as es.getValue().title and es.getValue().body through the generic MapValue.
                 */
                public MapValue<FieldsAmendsModel_locale> es;
                public StringValue author_id;
                public StringValue title;
                public BooleanValue hidden;

                @SuppressWarnings("unused")
                private class FieldsAmendsModel_locale {

                    private StringValue body;
                    private StringValue title;
                }

            }

            public FieldsAmendsModel fields;

            public DocumentModel(AmendModel amendModel) {
                this.fields = new FieldsAmendsModel();
                // PaxisApplication.getLanguage() is read when the document is built, so the stored
                // text follows whichever language is active then.
                this.fields.body = new StringValue(amendModel.getBody(PaxisApplication.getLanguage()));
                this.fields.title = new StringValue(amendModel.getTitle(PaxisApplication.getLanguage()));
                this.fields.author_id = new StringValue(amendModel.getAuthorId());
                // es stays null here, so only the current-language text is written.
                this.fields.hidden = new BooleanValue(amendModel.getHidden());
            }

        }
    }

    /**
     * author_id, title and body must all be present, or this throws NullPointerException. A
     * missing es gives no ES copy, and a missing hidden counts as false.
     */
    public List<AmendModel> getDocuments() {
        List<AmendModel> amendModels = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            // Wrappers with no document add nothing, so the result can be shorter than this list.
            if (doc.document != null)
                amendModels.add(new AmendModel(
                        doc.document.fields.author_id.getValue(),
                        doc.document.fields.title.getValue(),
                        doc.document.fields.body.getValue(),
                        doc.document.fields.hidden != null && doc.document.fields.hidden.getValue(),
                        doc.document.fields.es == null ? null : new AmendModel.AmendModel_locale(doc.document.fields.es.getValue().title.getValue(), doc.document.fields.es.getValue().body.getValue())
                ));
        }
        // An empty list in gives an empty list out.
        return amendModels;
    }
}
