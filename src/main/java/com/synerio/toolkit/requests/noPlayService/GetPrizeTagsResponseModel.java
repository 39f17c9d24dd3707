/*
 * Is a list of wrappers for prize-tag documents holding author id, name, GUID and a list of prize
 * strings kept as an ArrayValue. getDocuments builds one PrizeTagsModel per present document, and
 * the DocumentModel constructor fills all four fields from a PrizeTagsModel. prizes is the only
 * field allowed to be missing on read, and it then comes back as an empty list.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.models.PrizeTagsModel;

import java.util.ArrayList;
import java.util.List;

class GetPrizeTagsResponseModel extends ArrayList<GetPrizeTagsResponseModel.DocumentExternalModel> {

    public class DocumentExternalModel {
        public DocumentModel document;

        public class DocumentModel extends FieldsModel{

            private class FieldsPrizeTagsModel {

                public StringValue author_id;
                public StringValue name;
                public ArrayValue prizes;
                public StringValue GUID;

            }

            public FieldsPrizeTagsModel fields;

            public DocumentModel(PrizeTagsModel prizeTagsModel) {
                this.fields = new FieldsPrizeTagsModel();
                this.fields.GUID = new StringValue(prizeTagsModel.getGUID());
                this.fields.author_id = new StringValue(prizeTagsModel.getAuthorId());
                this.fields.name = new StringValue(prizeTagsModel.getName());
                // getPrizes() must not return null, since the ArrayValue constructor iterates it.
                this.fields.prizes = new ArrayValue(prizeTagsModel.getPrizes());
            }
        }
    }

    public List<PrizeTagsModel> getDocuments() {
        List<PrizeTagsModel> prizeTagsModels = new ArrayList<>();
        for (DocumentExternalModel doc : this) {
            // Arguments go author id, name, GUID, prizes. The other three must be present, or this
            // throws NullPointerException; prizes unwraps twice, from ArrayValue to ValuesValue to
            // plain strings.
            if (doc.document != null)
                prizeTagsModels.add(new PrizeTagsModel(
                        doc.document.fields.author_id.getValue(),
                        doc.document.fields.name.getValue(),
                        doc.document.fields.GUID.getValue(),
                        doc.document.fields.prizes != null ? doc.document.fields.prizes.getValue().getValue() : new ArrayList<String>()
            ));
        }
        // Wrappers without a document are skipped, so the result can be shorter than this list.
        return prizeTagsModels;
    }
}
