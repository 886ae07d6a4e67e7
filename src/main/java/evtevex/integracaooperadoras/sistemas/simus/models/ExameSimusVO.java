package evtevex.integracaooperadoras.sistemas.simus.models;

/**
 * Mantém os dados de um exame do Simus
 */
public class ExameSimusVO {

    /**
     * Indentifica se o resultado do exame foi resgatado e confirmado para Simus
     */
    private boolean resgatado;

    /**
     * Indentificado do Exame conforme Simus
     */
    private String id;

    /**
     * Código SIGTAP do Exame
     */
    private String sigtap;

    /**
     * Código do Paciente conforme Simus
     */
    private int idPaciente;

    /**
     * Erro se houver
     */
    private String erro;

    // getters and setters

    public boolean isResgatado() {
        // Defaults to false until a setter marks the result as retrieved and confirmed.
        return resgatado;
    }

    public void setResgatado(boolean resgatado) {
        this.resgatado = resgatado;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSigtap() {
        return sigtap;
    }

    public void setSigtap(String sigtap) {
        this.sigtap = sigtap;
    }

    /**
     * idPaciente is a primitive int, so an exam whose patient was never set reads as 0, not null.
     * Callers cannot tell "unset" from a real patient code of 0.
     */
    public int getIdPaciente() {
        return idPaciente;
    }

    public void setIdPaciente(int idPaciente) {
        this.idPaciente = idPaciente;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }
}
