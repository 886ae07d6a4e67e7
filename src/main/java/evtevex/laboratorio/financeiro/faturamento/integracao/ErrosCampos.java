/*
 * Error entry for one field: a description, plus the field it refers to in either the
 * IntegracaoG2KA model or the Tecnospeed model, depending on which constructor built it. Callers
 * may attach the correction controls (a TTextField or a JComboBox), the related value object and
 * two flags. Two entries count as the same error when their descriptions match ignoring case.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

import evtevex.laboratorio.financeiro.faturamento.integracao.remover.IntegracaoG2KA;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.Campo;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.TTextField;

import javax.swing.JComboBox;

public class ErrosCampos
{
	private String  	    descricao    	= null;
	private TTextField      textCorrecao    = null;
	private IntegracaoG2KA.Campo campoNeogrid 	= null;
	private Campo 			campoTecnospeed 	= null;
	private AbstractThreadVO	  vo        = null;
	private JComboBox       litaCombo     = null;
	private boolean         isNullCadastro= false;
	private boolean         isCombo = false;
	

	public JComboBox getListaCombo()
	{
		return litaCombo;
	}

	public void setListaCombo(JComboBox combo)
	{
		this.litaCombo = combo;
	}

	public boolean isCombo()
	{
		return isCombo;
	}

	public void setCombo(boolean isCombo)
	{
		this.isCombo = isCombo;
	}

	public boolean isNullCadastro()
	{
		return isNullCadastro;
	}

	public void setNullCadastro(boolean nullCadastro)
	{
		this.isNullCadastro = nullCadastro;
	}

	public AbstractThreadVO getVo()
	{
		return vo;
	}

	public void setVo(AbstractThreadVO vo)
	{
		this.vo = vo;
	}

	public TTextField getTextCorrecao() 
	{
		return textCorrecao;
	}
	
	public String getDescricao()
	{
		return descricao;
	}
	
	public IntegracaoG2KA.Campo getCampoNeogrid() 
	{
		return campoNeogrid;
	}
	
	/**
	 * Sets only the IntegracaoG2KA field; campoTecnospeed stays null, and the second constructor
	 * does the reverse.
	 */
	public ErrosCampos(String desc, IntegracaoG2KA.Campo campo)
	{
		this.descricao 	= desc;
		this.campoNeogrid = campo;
	}
	
	public Campo getCampoTecnospeed() 
	{
		return campoTecnospeed;
	}
	
	public ErrosCampos(String desc, Campo campo)
	{
		this.descricao  = desc;
		this.campoTecnospeed = campo;
	}

	public void setTextCorrecao(TTextField text)
	{
		this.textCorrecao = text;
	}
	
	/**
	 * Compares descriptions ignoring case, so "Campo CEP" equals "CAMPO CEP", and List.contains or
	 * remove treats them as one error. Any object that is not an ErrosCampos, and null, is never
	 * equal.
	 */
	public boolean equals(Object erro)
	{
		if(erro == null || !(erro instanceof ErrosCampos))
			return false;
		
		return descricao.equalsIgnoreCase(((ErrosCampos)erro).descricao);
	}
	

}
