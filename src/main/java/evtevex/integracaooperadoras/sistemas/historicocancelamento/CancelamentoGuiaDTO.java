/*
 * Collects the data for a guide cancellation transaction of type CANCELA_GUIA. This covers
 * requisition, branch and insurer keys, the transaction sequence with its date and time, ANS
 * registration, provider code, login and password, guide type, contracted name, provider and
 * operator guide numbers, and the cancelled exams. The TISS version is fixed at V_4_01_00 for
 * every instance and has a getter but no setter. Dates and times are held as strings, so their
 * format is whatever the caller supplies.
 */
package evtevex.integracaooperadoras.sistemas.historicocancelamento;

import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;

import java.util.ArrayList;
import java.util.List;

public class CancelamentoGuiaDTO
{
	/**
	 * Transaction type label kept on the class, not on instances, so code that builds the
	 * transaction reads it from here.
	 */
	public static final String TIPO_TRANSACAO = "CANCELA_GUIA"; 
	
	private String requisicao;
	private String filial;
	private String convenio;
	/**
	 * Sequence, date and time of the transaction are plain strings with no format check.
	 */
	private String sequencialTransacao;
	private String dataRegistroTransacao;
	private String horaRegistroTransacao;
	private String registroANS;
	private String codigoPrestadorNaOperadora;
	/**
	 * Final and computed once per instance from VersaoTiss.V_4_01_00, so every object reports the
	 * same version and it cannot be changed after construction.
	 */
	private final String padrao = VersaoTiss.V_4_01_00.getDescricao();
	private String loginPrestador;
	private String senhaPrestador;
	private String tipoGuia;
	private String nomeContratado;
	private String numeroGuiaPrestador;
	private String numeroGuiaOperadora;
	/**
	 * Starts as an empty list, so getExamesCancelados returns a list unless setExamesCancelados is
	 * given null. The setter replaces the reference instead of copying entries.
	 */
	private List<CancelamentoGuiaExameDTO> examesCancelados = new ArrayList<>();
	
	public String getRequisicao()
	{
		return requisicao;
	}

	public void setRequisicao(String requisicao)
	{
		this.requisicao = requisicao;
	}

	public String getFilial()
	{
		return filial;
	}

	public void setFilial(String filial)
	{
		this.filial = filial;
	}

	public String getConvenio()
	{
		return convenio;
	}

	public void setConvenio(String convenio)
	{
		this.convenio = convenio;
	}

	public String getSequencialTransacao()
	{
		return sequencialTransacao;
	}

	public void setSequencialTransacao(String sequencialTransacao)
	{
		this.sequencialTransacao = sequencialTransacao;
	}

	public String getDataRegistroTransacao()
	{
		return dataRegistroTransacao;
	}

	public void setDataRegistroTransacao(String dataRegistroTransacao)
	{
		this.dataRegistroTransacao = dataRegistroTransacao;
	}

	public String getHoraRegistroTransacao()
	{
		return horaRegistroTransacao;
	}

	public void setHoraRegistroTransacao(String horaRegistroTransacao)
	{
		this.horaRegistroTransacao = horaRegistroTransacao;
	}

	public String getRegistroANS()
	{
		return registroANS;
	}

	public void setRegistroANS(String registroANS)
	{
		this.registroANS = registroANS;
	}

	public String getCodigoPrestadorNaOperadora()
	{
		return codigoPrestadorNaOperadora;
	}

	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora)
	{
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}

	public String getPadrao()
	{
		return padrao;
	}

	public String getLoginPrestador()
	{
		return loginPrestador;
	}

	public void setLoginPrestador(String loginPrestador)
	{
		this.loginPrestador = loginPrestador;
	}

	public String getSenhaPrestador()
	{
		return senhaPrestador;
	}

	public void setSenhaPrestador(String senhaPrestador)
	{
		this.senhaPrestador = senhaPrestador;
	}

	public String getTipoGuia()
	{
		return tipoGuia;
	}

	public void setTipoGuia(String tipoGuia)
	{
		this.tipoGuia = tipoGuia;
	}

	public String getNomeContratado()
	{
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado)
	{
		this.nomeContratado = nomeContratado;
	}

	public String getNumeroGuiaPrestador()
	{
		return numeroGuiaPrestador;
	}

	public void setNumeroGuiaPrestador(String numeroGuiaPrestador)
	{
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}

	public String getNumeroGuiaOperadora()
	{
		return numeroGuiaOperadora;
	}

	public void setNumeroGuiaOperadora(String numeroGuiaOperadora)
	{
		this.numeroGuiaOperadora = numeroGuiaOperadora;
	}

	public void setExamesCancelados(List<CancelamentoGuiaExameDTO> examesCancelados)
	{
		this.examesCancelados = examesCancelados;
	}

	public List<CancelamentoGuiaExameDTO> getExamesCancelados()
	{
		return examesCancelados;
	}
}
