/*
 * Carries one exam's code, sequence and status as plain strings; the label service fills one per
 * exam record, and the XML builder writes each as a ct_ProcedimentoMPP_v2 entry.
 */
package evtevex.service.triagem.externo;

public class ExameEnviaAmostra {
    private String codigoExameDB;
    private String sequenciaExameDB;
    private String status;

    public String getCodigoExameDB() {
        return codigoExameDB;
    }

    public void setCodigoExameDB(String codigoExameDB) {
        this.codigoExameDB = codigoExameDB;
    }

    public String getSequenciaExameDB() {
        return sequenciaExameDB;
    }

    public void setSequenciaExameDB(String sequenciaExameDB) {
        this.sequenciaExameDB = sequenciaExameDB;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
}
