/*
 * Builds a structured query body that selects documents from one collection whose author_id is
 * null, sorted by the given fields. The constructor fills all three parts at once through its
 * public fields. from is a one-element collection list, where holds a unary IS_NULL filter fixed
 * on author_id, and orderBy lists field paths.
 */
package com.synerio.toolkit.requests.noPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Request model for querying the database for documents without an author_id
 */
public class QueryNullRequestModel {
    public class StructuredQueryModel {
        private class OrderByModel {
            public FieldModel field;

            public OrderByModel(String field) {
                this.field = new FieldModel(field);
            }
        }

        private class FieldModel {
            public String fieldPath;

            public FieldModel(String fieldPath) {
                this.fieldPath = fieldPath;
            }
        }

        public class UnaryFilterModel {
            public FieldModel field = new FieldModel("author_id");
            public String op = "IS_NULL";
        }

        private class WhereNullModel {
            public UnaryFilterModel unaryFilter = new UnaryFilterModel();
        }

        public class CollectionIDsModel {
            public String collectionId;
            public CollectionIDsModel(String id) { collectionId = id; }
        }
        public List<CollectionIDsModel> from;
        public WhereNullModel where;
        public List<OrderByModel> orderBy;

        /**
         * orderByFields must not be null, and its order is kept: ["a", "b"] sorts by a, then by b.
         * An empty list gives an empty orderBy.
         */
        public StructuredQueryModel(
                String collectionID,
                List<String> orderByFields) {
            from = new ArrayList<>();
            from.add(new CollectionIDsModel(collectionID));
            where = new WhereNullModel();
            orderBy = new ArrayList<>();
            for (String orderBy : orderByFields)
                this.orderBy.add(new OrderByModel(orderBy));
        }
    }
    public StructuredQueryModel structuredQuery;

    public QueryNullRequestModel(String collectionID, List<String> orderByFields) {
        structuredQuery = new StructuredQueryModel(collectionID, orderByFields);
    }

}
