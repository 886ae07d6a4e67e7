/*
 * Holds one record made of a code, a description, a message and four boolean flags, with one
 * setter and one getter per field and no validation or derived state. The constructor assigns
 * every field through its setter, so any check later added to a setter also runs at construction.
 */
package evtevex.laboratorio.cadastro;

class Principio
{
	private int codigo;
	private String descricao;
	private String mensagem;
	/**
	 * Nothing here ties the four flags to one another; any combination is stored and returned
	 * exactly as given.
	 */
	private boolean aumentoa, aumentof, diminuia, diminuif;

	public Principio(int codigo, String descricao, String mensagem, boolean aumentoa, boolean aumentof, boolean diminuia, boolean diminuif)
	{
		setCodigo(codigo);
		setDescricao(descricao);
		setMensagem(mensagem);
		setAumentoA(aumentoa);
		setAumentoF(aumentof);
		setDiminuiA(diminuia);
		setDiminuiF(diminuif);
	}

	public void setCodigo(int codigo)
	{
		this.codigo = codigo;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	public void setMensagem(String mensagem)
	{
		this.mensagem = mensagem;
	}

	public void setAumentoA(boolean aumentoa)
	{
		this.aumentoa = aumentoa;
	}

	public void setAumentoF(boolean aumentof)
	{
		this.aumentof = aumentof;
	}

	public void setDiminuiA(boolean diminuia)
	{
		this.diminuia = diminuia;
	}

	public void setDiminuiF(boolean diminuif)
	{
		this.diminuif = diminuif;
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getDescricao()
	{
		return descricao;
	}

	public String getMensagem()
	{
		return mensagem;
	}

	public boolean getAumentoA()
	{
		return aumentoa;
	}

	public boolean getAumentoF()
	{
		return aumentof;
	}

	public boolean getDiminuiA()
	{
		return diminuia;
	}

	public boolean getDiminuiF()
	{
		return diminuif;
	}
}
