package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.oracle.GetMetadata;

import java.util.List;

import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class DocumentDAOHelper {

    /*
     * Returns a list of documents based on the provided SQL string, with the values of its ?
     * parameters in order
     */
    @Transactional
    public static List<Document> getDocuments(Session session, String sql, Object... parameters) {
        // Runs the SQL on the caller's session; the caller opens and closes it.
        GetMetadata work = new GetMetadata(sql, parameters);
        session.doWork(work); 
        return work.getDocuments();
    }

}
