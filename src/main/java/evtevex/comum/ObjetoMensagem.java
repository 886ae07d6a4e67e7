/*
 * Holds one message's code, originating user, title, date, read-confirmation flag and type. The
 * values are set once in the constructor and are only read through getters afterwards.
 */
package evtevex.comum;

import java.util.Date;

class ObjetoMensagem {

    private int codigo;
    private String origem;
    private String titulo;
    private Date data;
    private boolean confirmarLeitura;
    private String tipo;

    public ObjetoMensagem(int codigo, String usuarioOrigem, String titulo, Date data, boolean confirmarLeitura, String tipo) {
        this.codigo = codigo;
        // The usuarioOrigem parameter is stored in origem and returned by getUsuarioOrigem.
        this.origem = usuarioOrigem;
        this.titulo = titulo;
        this.data = data;
        this.confirmarLeitura = confirmarLeitura;
        this.tipo = tipo;
    }

    public int getCodigo() {
        return this.codigo;
    }

    public String getUsuarioOrigem() {
        return this.origem;
    }

    public String getTitulo() {
        return this.titulo;
    }

    public Date getData() {
        return this.data;
    }

    public String getTipo() {
        return this.tipo;
    }

    public boolean isConfirmarLeitura() {
        return this.confirmarLeitura;
    }

    /**
     * Returns only the title, which is what Swing's default list and combo renderers display.
     */
    @Override
    public String toString() {
        return this.titulo;
    }
}
