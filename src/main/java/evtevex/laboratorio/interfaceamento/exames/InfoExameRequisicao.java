/*
 * Carries one requisition's header and item data (patient, date, time, exam list, material,
 * recipient and rack), plus the interface code and action, which are filled in later through
 * setters. curva starts as false and outrosExames starts empty. Of the constructor values, only
 * pac_sexo and rack can be changed afterwards.
 */
package evtevex.laboratorio.interfaceamento.exames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class InfoExameRequisicao {

    String fil_codigo = null;
    String req_codigo = null;
    String pac_nome = null;
    String pac_idade = null;
    String pac_sexo = null;
    String req_data = null;
    String req_hora = null;
    String exames = null; // Lista de exames dessa requisição
    String mco_codigo = null;
    String rec_codigo = null;
    String rack = null;
    String tuboPai = null;
    /**
     * Boxed Boolean: after setCurva(null), isCurva returns null, and unboxing that result throws
     * NullPointerException.
     */
    Boolean curva = false;
    String examesFilho = null;
    // Os itens abaixo não fazem parte do cabeçalho ou do item de uma requisição,
    // mas por facilidade serão adicionados nessa classe.
    String int_codigo = null;
    String acao = null;
    // Outros exames que podem ser incluídos posteriormente
    List<BDExame> outrosExames = new ArrayList<BDExame>();

    public InfoExameRequisicao(String fil_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_nome, String pac_idade, String pac_sexo, String req_data, String req_hora, String exames) {
        // The short form leaves rack null; setRack can fill it in later.
        this(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, req_data, req_hora, exames, null);
    }

    /**
     * tuboPai, examesFilho, int_codigo and acao stay null until their setters run.
     */
    public InfoExameRequisicao(String fil_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_nome, String pac_idade, String pac_sexo, String req_data, String req_hora, String exames, String rack) {
        this.fil_codigo = fil_codigo;
        this.req_codigo = req_codigo;
        this.mco_codigo = mco_codigo;
        this.rec_codigo = rec_codigo;
        this.pac_nome = pac_nome;
        this.pac_idade = pac_idade;
        this.pac_sexo = pac_sexo;
        this.req_data = req_data;
        this.req_hora = req_hora;
        this.exames = exames;
        this.rack = rack;
    }

    public String getFilial() {
        return fil_codigo;
    }

    public String getCodigo() {
        return req_codigo;
    }

    public String getNome() {
        return pac_nome;
    }

    public String getIdade() {
        return pac_idade;
    }

    public String getSexo() {
        return pac_sexo;
    }

    public String getData() {
        return req_data;
    }

    public String getHora() {
        return req_hora;
    }

    public String getExames() {
        return exames;
    }

    public String getMaterial() {
        return mco_codigo;
    }

    public String getRecipiente() {
        return rec_codigo;
    }

    public String getTuboPai() {
        return tuboPai;
    }

    public void setTuboPai(String tuboPai) {
        this.tuboPai = tuboPai;
    }

    public Boolean isCurva() {
        return curva;
    }

    public void setCurva(Boolean curva) {
        this.curva = curva;
    }

    public String getInterface() {
        return int_codigo;
    }

    public void setInterface(String int_codigo) {
        this.int_codigo = int_codigo;
    }

    public String getExamesFilho() {
        return examesFilho;
    }

    public void setExamesFilho(String examesFilho) {
        this.examesFilho = examesFilho;
    }

    public List<BDExame> getOutrosExames() {
        // Read-only view backed by the internal list: later setOutrosExames calls show through it,
        // but callers cannot change it.
        return Collections.unmodifiableList(outrosExames);
    }

    public void setOutrosExames(Collection<BDExame> outrosExames) {
        // Appends rather than replaces: earlier entries stay and duplicates are kept. A null
        // collection throws NullPointerException.
        this.outrosExames.addAll(outrosExames);
    }

    public String getRack() {
        return rack;
    }

    public void setRack(String rack) {
        this.rack = rack;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public void setSexo(String sexo) {
        this.pac_sexo = sexo;
    }
}
