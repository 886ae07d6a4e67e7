/*
 * Value holder for one requisition exam row, keyed by requisition, exam, material and recipient
 * codes, with an optional situation and child recipient. Its identity is the space-joined text of
 * the four codes, and equals and hashCode both derive from that text. Two objects that differ only
 * in ier_situacao or rec_kodigo are therefore equal and collide in sets and maps.
 */
package evtevex.laboratorio.interfaceamento.exames;

/**
 * Essa classe serve para facilitar o controle
 * por parte do sistema dos dados referentes a um
 * registro da interfaceExameRequisicao no banco
 * de dados
 *
 */
public class BDExame {

    String req_codigo = null;
    String exa_codigo = null;
    String mco_codigo = null;
    String rec_codigo = null;
    String rec_kodigo = null;
    Integer ier_situacao = null;

    /**
     * Leaves ier_situacao and rec_kodigo null.
     */
    public BDExame(String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) {
        this.req_codigo = req_codigo;
        this.exa_codigo = exa_codigo;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
    }

    public BDExame(String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, Integer ier_situacao) {
        this.req_codigo = req_codigo;
        this.exa_codigo = exa_codigo;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.ier_situacao = ier_situacao;
    }

    public BDExame(String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String rec_kodigo, Integer ier_situacao) {
        this.req_codigo = req_codigo;
        this.exa_codigo = exa_codigo;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.rec_kodigo = rec_kodigo;
        this.ier_situacao = ier_situacao;
    }

    public String getRequisicao() {
        return req_codigo;
    }

    public String getExame() {
        return exa_codigo;
    }

    public String getMaterial() {
        return mco_codigo;
    }

    public String getRecipiente() {
        return rec_codigo;
    }

    public Integer getSituacao() {
        return ier_situacao;
    }

    public String getRecipienteFilho() {
        return rec_kodigo;
    }

    @Override
    public String toString() {
        // new StringBuilder(null) throws NullPointerException, so req_codigo must not be null here
        // or in equals and hashCode. A null in any of the other three codes becomes the word null.
        // For example, codes 10, GLI, 2 and 5 give "10 GLI 2 5".
        return new StringBuilder(req_codigo).append(" ").append(exa_codigo).append(" ").append(mco_codigo).append(" ").append(rec_codigo).toString();
    }

    @Override
    public int hashCode() {
        // Uses the same text as equals, so equal objects always share a hash.
        return this.toString().hashCode();

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BDExame) {
            return ((BDExame) obj).toString().equals(this.toString());
        }
        return false;

    }
}
