/*
 * Carries one queued request from InterfaceListener.adicionarRequisicaoParaEnviar to
 * enviarRequisicoes. enviarRequisicoes reads it only through the getters, both to build the file
 * lines and to mark its exams as sent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

class RequisicaoParaEnviar{

    String filial;
    String requisicao;
    String tubo;
    /**
     * Space-separated exam codes; enviarRequisicoes splits them on single spaces.
     */
    String codigosExames;
    String codigoMaterial;
    String nomePaciente;
    String codigoInterface;

    /**
     * Parameter order differs from field order: the patient name comes fourth, before the exam
     * codes and the material code, and callers must follow that order.
     */
    public RequisicaoParaEnviar(String filial, String requisicao, String tubo, String nomePaciente, String codigosExames, String codigoMaterial, String codigoInterface){
        this.filial = filial;
        this.requisicao = requisicao;
        this.tubo = tubo;
        this.codigosExames = codigosExames;
        this.codigoMaterial = codigoMaterial;
        this.nomePaciente = nomePaciente;
        this.codigoInterface = codigoInterface;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public String getFilial() {
        return filial;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public String getTubo() {
        return tubo;
    }

    public String getCodigosExames() {
        return codigosExames;
    }

    public String getCodigoMaterial() {
        return codigoMaterial;
    }

    public String getCodigoInterface() {
        return codigoInterface;
    }

}
