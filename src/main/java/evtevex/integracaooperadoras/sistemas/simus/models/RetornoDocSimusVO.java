/*
 * Document returned by SIMUS when results are sent, with its id and URL or an error text.
 */
package evtevex.integracaooperadoras.sistemas.simus.models;

/**
 * Documento devolvido pelo SIMUS no envio de resultados.
 */
public class RetornoDocSimusVO {

    private String id;
    private String url;
    private String error;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
