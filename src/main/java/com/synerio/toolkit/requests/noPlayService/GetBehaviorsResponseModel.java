/*
 * Is a list of wrappers for behavior documents, whose fields hold text, type, author id and an es
 * map with its own text. getDocuments skips wrappers lacking a document and builds one
 * BehaviorModel from each remaining one. The DocumentModel constructor copies author id, type and
 * the text in the current app language from a BehaviorModel, leaving es unset.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.BehaviorModel;

import java.util.ArrayList;
import java.util.List;

class GetBehaviorsResponseModel  extends ArrayList<GetBehaviorsResponseModel.DocumentExternalModel> {

    public class DocumentExternalModel {

        public DocumentModel document;

        public class DocumentModel extends FieldsModel{

            private class FieldsBehaviorModel {

                public StringValue text;
                /**
                 * Holds the es text, reached as es.getValue().text.
                 */
                public MapValue<FieldsBehaviorModel_locale> es;
                public StringValue author_id;
                public StringValue type;

                private class FieldsBehaviorModel_locale {

                    private StringValue text;
                }
            }

            public FieldsBehaviorModel fields;

            public DocumentModel(BehaviorModel behaviorModel) {
                this.fields = new FieldsBehaviorModel();
                this.fields.author_id = new StringValue(behaviorModel.getAuthorId());
                // Text is taken in PaxisApplication.getLanguage() at build time; es is not filled.
                this.fields.text = new StringValue(behaviorModel.getText(PaxisApplication.getLanguage()));
                this.fields.type = new StringValue(behaviorModel.getType());
            }
        }
    }

    /**
     * author_id, text and type must be present, or this throws NullPointerException; a missing es
     * gives no ES copy. Arguments go in the order author, text, type, locale.
     */
    public List<BehaviorModel> getDocuments() {
        List<BehaviorModel> behaviorModels = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            // A wrapper without a document is skipped; the result can be shorter than this list.
            if (doc.document != null)
                behaviorModels.add(new BehaviorModel(
                        doc.document.fields.author_id.getValue(),
                        doc.document.fields.text.getValue(),
                        doc.document.fields.type.getValue(),
                        doc.document.fields.es == null ? null : new BehaviorModel.BehaviorModel_locale(doc.document.fields.es.getValue().text.getValue())
            ));
        }
        // An empty list in gives an empty list out.
        return behaviorModels;
    }
}
