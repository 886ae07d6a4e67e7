/*
 * Result of a SIMUS exam retrieval: a numeric code, a message, and the exam and patient lists.
 * Nothing here links an exam to a patient. The lists stay null until set, and codigo is 0 by
 * default.
 */
package evtevex.integracaooperadoras.sistemas.simus.models;

import java.util.ArrayList;

/**
 * Resposta do resgate de exames do SIMUS.
 */
public class ResgatarSimusVO {

    private int codigo;
    private String message;
    /**
     * These are concrete ArrayLists; the setters store the given reference as it is.
     */
    private ArrayList<ExameSimusVO> listaExame;
    private ArrayList<PacienteSimusVO> listaPaciente;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ExameSimusVO> getListaExame() {
        return listaExame;
    }

    public void setListaExame(ArrayList<ExameSimusVO> listaExame) {
        this.listaExame = listaExame;
    }

    public ArrayList<PacienteSimusVO> getListaPaciente() {
        return listaPaciente;
    }

    public void setListaPaciente(ArrayList<PacienteSimusVO> listaPaciente) {
        this.listaPaciente = listaPaciente;
    }

}
