package evtevex.laboratorio.util.parsers;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

/**
 *  Esta classe representa um configurador de laboratório externo.
 * Alguns laboratórios externos necessitam obrigatoriamente de algumas informações
 * adicionais para a geração do protocolo, como dados do médico, hospital, etc.
 * Outros necessitam, opcionalmente.
 * Esta classe serve para realizar a configuração de tais informações.
 */
public abstract class AbstractConfigurador extends AbstractDialogoOKCancelar {
    
    /**
     * Set once in the constructor and only ever holds one or more digits; subclasses read it
     * through getCodigoLabExterno.
     */
    private final String codigoLabExterno;
    /**
     * Starts as an empty map, so getRecipientes returns null only after setRecipientes(null).
     */
    private Map<String,String> recipientes = new HashMap<String,String>();

    /**
     * Construtor que recebe um Frame como janela pai.
     */
    public AbstractConfigurador(Frame pai, String titulo, String codigoLabExterno) {
        super(pai, titulo);
        this.codigoLabExterno = codigoLabExterno;
        // The field is assigned before validation, but any failure here throws, so no instance is
        // created with a bad code. Only ASCII digits pass the check below, e.g. "15" is accepted
        // while "15a" or " 15" are rejected.
        Funcoes.validarNaoNull(codigoLabExterno, "codigoLabExterno");
        if (!codigoLabExterno.matches("\\d+")) {
            throw new IllegalArgumentException("O parâmetro codigoLabExterno não é um código válido");
        }
    }

    /**
     * Construtor que recebe um Dialog como janela pai.
     */
    public AbstractConfigurador(Dialog pai, String titulo, String codigoLabExterno) {
        super(pai, titulo);
        this.codigoLabExterno = codigoLabExterno;
        // Same validation as the Frame constructor; keep both in step.
        Funcoes.validarNaoNull(codigoLabExterno, "codigoLabExterno");
        if (!codigoLabExterno.matches("\\d+")) {
            throw new IllegalArgumentException("O parâmetro codigoLabExterno não é um código válido");
        }
    }

    /**
     * Método onde implementa-se a geração do XML com base nos parâmetros setados.
     * @return XML contendo os parâmetros setados por esta classe
     */
    public abstract String getXML();

    /**
     * Método para configurar a tela com as informações setadas pelo XML.<br>
     * Caso o configurador ainda não exista e ele esteja sendo reinplementado,
     * este método pode estar vazio.
     * @param xml XML gravado
     */
    public abstract void setXML(String xml);

    /**
     * Indica se é necessário obter o tempo de diurese. A informação pode ser
     * facultativa ou obrigatória
     * @return TRUE - Se tiver que exigir o tempo de diurese
     */
    public boolean exigeTempoDiurese(){
        // All exige methods default to false; a subclass overrides only the items its laboratory
        // requires.
        return false;
    }

    /**
     * Indica se é necessário obter o volume de diurese. A informação pode ser
     * facultativa ou obrigatória
     * @return TRUE - Se tiver que exigir o volume de diurese
     */
    public boolean exigeVolumeDiurese(){
        return false;
    }

    /**
     * Indica se é necessário obter o peso do paciente
     * @return TRUE - Se tiver que exigir o peso do paciente
     */
    public boolean exigePeso(){
        return false;
    }

    /**
     * Indica se é necessário obter a altura do paciente
     * @return TRUE - Se tiver que exigir a altura do paciente
     */
    public boolean exigeAltura(){
        return false;
    }

    /**
     * Indica se é necessário obter a hora do jejum do paciente
     * @return TRUE - Se tiver que exigir a hora do jejum do paciente
     */
    public boolean exigeJejum(){
        return false;
    }

    /**
     * Indica se é necessário obter a lista de medicamentos do paciente
     * @return TRUE - Se tiver que exigir a lista de medicamentos do paciente
     */
    public boolean exigeMedicamento(){
        return false;
    }

    /**
     * Indica se é necessário obter informações sobre a condição da amostra ao enviar para o laboratório
     * @return TRUE - Se tiver que exigir
     */
    public boolean exigeCondicaoAmostra() {
        return false;
    }

    /**
     * Indica se é necessário obter a DUM (Data da última menstruação) da paciente
     * @return TRUE - Se tiver que exigir
     */
    public boolean exigeDUM() {
        return false;
    }

    /**
     * Para determinar quais os recipientes a configurar
     * @param recipientes
     */
    public void setRecipientes(Map<String,String> recipientes) {
        // Stores the caller's map itself, not a copy, so later changes by the caller show through
        // getRecipientes; null is stored as given.
        this.recipientes = recipientes;
    }

    /**
     * Obtem os recipientes configurados.
     */
    public Map<String,String> getRecipientes() {
        // Returns the stored map directly, so callers can change the configured recipients through
        // it.
        return recipientes;
    }

    /**
     * Método que retorna o código do laboratório externo, conforme setado
     * no construtor deste.
     * @return código do laboratório externo
     */
    protected String getCodigoLabExterno() {
        return codigoLabExterno;
    }
}
