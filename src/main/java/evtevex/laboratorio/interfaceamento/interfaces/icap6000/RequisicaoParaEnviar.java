/*
 * Holds one requisition to send: branch, requisition, tube, patient name, exam codes, material
 * code and interface code. The fields are set in the constructor and read through plain getters;
 * they are package-visible and not final.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icap6000;

class RequisicaoParaEnviar
{
	String filial;
	String requisicao;
	String tubo;
	String codigosExames;
	String codigoMaterial;
	String nomePaciente;
	String codigoInterface;
	
	/**
	 * The parameter order differs from the field order: the patient name comes fourth, before the
	 * exam codes, and callers must pass the values in this order.
	 */
	public RequisicaoParaEnviar(String filial,
			String requisicao, String tubo, String nomePaciente,
			String codigosExames, String codigoMaterial, String codigoInterface)
	{
		this.filial = filial;
		this.requisicao = requisicao;
		this.tubo = tubo;
		this.codigosExames = codigosExames;
		this.codigoMaterial = codigoMaterial;
		this.nomePaciente = nomePaciente;
		this.codigoInterface = codigoInterface;
	}
	
	public String getNomePaciente()
	{
		return nomePaciente;
	}
	
	public String getFilial()
	{
		return filial;
	}

	public String getRequisicao()
	{
		return requisicao;
	}

	public String getTubo()
	{
		return tubo;
	}

	public String getCodigosExames()
	{
		return codigosExames;
	}

	public String getCodigoMaterial()
	{
		return codigoMaterial;
	}

	public String getCodigoInterface() {
		return codigoInterface;
	}
}
