/*
 * Holds a list of result entries, each wrapping an optional vision document, and turns them into
 * VisionModel objects. getDocuments skips entries without a document and reads author_id, name and
 * the optional es locale map. The DocumentModel constructor goes the other way: it fills name for
 * the app's current language and the author id, but leaves es unset.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.VisionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Response model for a list of vision documents
 */
class GetVisionsResponseModel extends ArrayList<GetVisionsResponseModel.DocumentExternalModel> {
    public class DocumentExternalModel {
        public class DocumentModel extends FieldsModel {
            private class FieldsVisionModel {
                public StringValue name;
                public MapValue<FieldsVisionModel_locale> es;
                public StringValue author_id;

                private class FieldsVisionModel_locale {
                    private StringValue name;
                }
            }

            public FieldsVisionModel fields;

            public DocumentModel(VisionModel m) {
                fields = new FieldsVisionModel();
                fields.name = new StringValue(m.getName(PaxisApplication.getLanguage()));
                fields.author_id = new StringValue(m.getAuthorId());
            }
        }
        public DocumentModel document;
    }

    /**
     * List order is kept; es becomes a VisionModel_locale holding its name, or null when the
     * document has no es map.
     */
    public List<VisionModel> getDocuments() {
        List<VisionModel> documents = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            if (doc.document != null)
                documents.add(new VisionModel(doc.document.fields.author_id.getValue(),
                        doc.document.fields.name.getValue(),
                        doc.document.fields.es == null ? null : new VisionModel.VisionModel_locale(doc.document.fields.es.getValue().name.getValue())));
        }
        return documents;
    }

}
