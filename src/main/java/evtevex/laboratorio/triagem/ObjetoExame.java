/*
 * Holds the data of one exam: code, description, material, user, timestamp and situation, plus
 * flags for received, urgent and frozen material and a list of multiguias. The constructor sets
 * every field. recebido is the only field with a setter, though the fields are package-private, so
 * other code in this package can also assign them directly.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.dados.DadosMaterial;

import java.sql.Timestamp;
import java.util.ArrayList;

class ObjetoExame {

    String codigo;
    String descricao;
    String usuario;
    String situacao;
    String requisicao;
    DadosMaterial material;
    Timestamp data;
    boolean recebido;
    /**
     * The caller's list is stored as given, and getMultiguias returns that same list, so changes
     * made through either reference are shared.
     */
    ArrayList<String> multiguias;
    boolean urgente;
    boolean materialCongelado;

    public ObjetoExame(String codigo, String descricao, DadosMaterial material, String usuario, Timestamp data, String situacao, boolean recebido, ArrayList<String> multiguias, boolean urgente, boolean materialCongelado) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.material = material;
        this.usuario = usuario;
        this.data = data;
        this.situacao = situacao;
        this.recebido = recebido;
        this.multiguias = multiguias;
        this.urgente = urgente;
        this.materialCongelado = materialCongelado;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getUsuario() {
        return usuario;
    }

    public DadosMaterial getMaterial() {
        return material;
    }

    public Timestamp getData() {
        return data;
    }

    public String getSituacao() {
        return situacao;
    }

    public boolean getRecebido() {
        return recebido;
    }

    public void setRecebido(boolean recebido) {
        this.recebido = recebido;
    }

    public ArrayList<String> getMultiguias() {
        return multiguias;
    }

    public boolean isUrgente() {
        return urgente;
    }

    public boolean isMaterialCongelado() {
        return materialCongelado;
    }
}
