package evtevex.laboratorio.util.parsers.sf.resultado;

/**
 * Paciente da requisição a que se destina o resultado importado; a idade e o tipo de idade
 * (pac_anomes) servem para escolher o valor de referência.
 */
public class Paciente {

    private Integer codigo;
    private String nome;
    private int idade;
    private String tipoIdade;

    public Paciente(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getIdade() {
        return idade;
    }

    public void setIdade(int idade) {
        this.idade = idade;
    }

    public String getTipoIdade() {
        return tipoIdade;
    }

    public void setTipoIdade(String tipoIdade) {
        this.tipoIdade = tipoIdade;
    }
}
