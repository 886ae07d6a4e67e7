/*
 * Read-only view of a named field's value, original text, emptiness and previous-result flag.
 */
package evtevex.laboratorio.digitacao.componente;

public interface ComponenteValor {
	public String getNome();
	public Object getValor();
	public String getValorOriginal();
	public boolean vazio();
	public boolean resultadoAnterior();
}
