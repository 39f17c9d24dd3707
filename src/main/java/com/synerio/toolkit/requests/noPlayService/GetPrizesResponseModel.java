/*
 * Is a list of wrappers for prize documents carrying Directions, Name, PrizeID, Tags, author id
 * and an es map with its own Directions and Name. getDocuments turns each present document into a
 * PrizeModel. The DocumentModel constructor goes the other way, using the EN text of Directions
 * and Name plus the prize id, tags and author id, and leaves es unset.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.models.PrizeModel;

import java.util.ArrayList;
import java.util.List;

class GetPrizesResponseModel extends ArrayList<GetPrizesResponseModel.DocumentExternalModel> {

    public class DocumentExternalModel {

        public DocumentModel document;

        public class DocumentModel extends FieldsModel {

            private class FieldsPrizeModel {

                public StringValue Directions;
                /**
                 * Read as es.getValue().Directions and es.getValue().Name, in that order, for the
                 * locale pair.
                 */
                public MapValue<FieldsPrizeModel_locale> es;
                public StringValue author_id;
                public StringValue Name;
                public StringValue PrizeID;
                public StringValue Tags;

                @SuppressWarnings("unused")
                private class FieldsPrizeModel_locale {

                    private StringValue Directions;
                    private StringValue Name;
                }
            }

            public FieldsPrizeModel fields;

            public DocumentModel(PrizeModel prizeModel) {
                this.fields = new FieldsPrizeModel();
                this.fields.author_id = new StringValue(prizeModel.getAuthorId());
                // Takes AppLanguage.EN explicitly rather than the current app language, so the
                // stored text is English whatever language is active.
                this.fields.Directions = new StringValue(prizeModel.getDirections(AppLanguage.EN));
                this.fields.PrizeID = new StringValue(prizeModel.getPrizeID());
                this.fields.Tags = new StringValue(prizeModel.getTags());
                // es stays null, so no es copy is written.
                this.fields.Name = new StringValue(prizeModel.getName(AppLanguage.EN));
            }
        }
    }

    /**
     * Arguments go in the order author, Directions, Name, Tags, PrizeID, then the locale pair from
     * es. All but es must be present, or this throws NullPointerException; a missing es gives none.
     */
    public List<PrizeModel> getDocuments() {
        List<PrizeModel> prizeModels = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            // Wrappers with no document are skipped, so the result can be shorter than this list.
            if (doc.document != null)
                prizeModels.add(new PrizeModel(
                        doc.document.fields.author_id.getValue(),
                        doc.document.fields.Directions.getValue(),
                        doc.document.fields.Name.getValue(),
                        doc.document.fields.Tags.getValue(),
                        doc.document.fields.PrizeID.getValue(),
                        doc.document.fields.es == null ? null : new PrizeModel.PrizeModel_locale(doc.document.fields.es.getValue().Directions.getValue(), doc.document.fields.es.getValue().Name.getValue())
                ));
        }
        // An empty list in gives an empty list out.
        return prizeModels;
    }
}
