/*
 * Is a list of wrappers for break documents whose fields mirror amends: body, title, author id, a
 * hidden flag and an es map with its own title and body. getDocuments skips wrappers without a
 * document and builds one PaxBreakModel each. The DocumentModel constructor copies title and body
 * in the current app language, plus author id and hidden, from a PaxBreakModel, and leaves es
 * unset.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.PaxBreakModel;

import java.util.ArrayList;
import java.util.List;

class GetPaxBreaksResponseModel extends ArrayList<GetPaxBreaksResponseModel.DocumentExternalModel> {

    public class DocumentExternalModel {

        public DocumentModel document;

        public class DocumentModel extends FieldsModel{

            /**
             * Builds the nested shape mapValue.fields.GUID around a single GUID string.
             */
            private class ChildModel {

                public MapValue mapValue;

                public ChildModel(String GUID) {
                    this.mapValue = new MapValue(GUID);
                }

                /**
                 * Inside ChildModel this private MapValue hides FieldsModel.MapValue;
                 * FieldsBreakModel is outside that scope, so its es still uses the generic class.
                 */
                private class MapValue {

                    public Fields fields;

                    public MapValue(String GUID) {
                        this.fields = new Fields(GUID);
                    }

                    private class Fields {

                        /**
                         * Wrapped as a StringValue built with the enclosing DocumentModel as its
                         * outer instance.
                         */
                        public StringValue GUID;

                        public Fields(String GUID) {
                            this.GUID = new StringValue(GUID);
                        }
                    }
                }
            }


            private class FieldsBreakModel {

                public StringValue body;
                /**
                 * Read as es.getValue().title and es.getValue().body.
                 */
                public MapValue<FieldsBreakModel_locale> es;
                public StringValue author_id;
                public StringValue title;
                public BooleanValue hidden;

                @SuppressWarnings("unused")
                private class FieldsBreakModel_locale {

                    private StringValue body;
                    private StringValue title;
                }

            }

            public FieldsBreakModel fields;

            public DocumentModel(PaxBreakModel breakModel) {
                this.fields = new FieldsBreakModel();
                // Title and body use PaxisApplication.getLanguage() at build time, so they follow
                // the language active then.
                this.fields.title = new StringValue(breakModel.getTitle(PaxisApplication.getLanguage()));
                this.fields.author_id = new StringValue(breakModel.getAuthorId());
                this.fields.body = new StringValue(breakModel.getBody(PaxisApplication.getLanguage()));
                // es is not filled, so a document built here has no es copy.
                this.fields.hidden = new BooleanValue(breakModel.getHidden());
            }
        }
    }

    /**
     * author_id, title and body must be present, or this throws NullPointerException. A missing
     * es gives no ES copy, and a missing hidden counts as false.
     */
    public List<PaxBreakModel> getDocuments() {
        List<PaxBreakModel> breakModels = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            // Wrappers with no document add nothing to the result.
            if (doc.document != null)
                breakModels.add(new PaxBreakModel(
                        doc.document.fields.author_id.getValue(),
                        doc.document.fields.title.getValue(),
                        doc.document.fields.body.getValue(),
                        doc.document.fields.hidden != null && doc.document.fields.hidden.getValue(),
                        doc.document.fields.es == null ? null : new PaxBreakModel.PaxBreakModel_locale(doc.document.fields.es.getValue().title.getValue(), doc.document.fields.es.getValue().body.getValue())
                ));
        }
        // An empty list in gives an empty list out.
        return breakModels;
    }
}
