/*
 * Holds the values of one exam entry as private fields, each with one getter and one setter, and
 * no other logic. Nothing is checked or converted: each setter stores its argument as given and
 * each getter returns the stored value. Object fields therefore start as null and req_urgente as
 * false until set.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import java.util.Date;

/**
 * Has only the implicit no-argument constructor, so a caller creates an empty instance and fills
 * it through the setters in any order.
 */
public class ExameInterfaceado 
	{
	private String fil_codigo;
	private String req_codigo;
	private String rec_codigo;
	private String pac_codigo;
	private String pac_nome;
	private String pac_sexo;
	private String pac_idade;
	/**
	 * req_data and req_hora are kept as two separate Date fields, and nothing here merges them
	 * into one instant.
	 */
	private Date   req_data;
	private Date   req_hora;
	private String mco_codigo;
	private String mco_descricao;
	private String exa_codigo;
	private Date   exr_dataentregaprev;
	/**
	 * A primitive, so it cannot be null and reads false until setReq_urgente is called.
	 */
	private boolean req_urgente; 
	private String int_codigo;
	private String emi_alternativo;
	private String ier_situacao;
	private String usr_codigo;
	/**
	 * Stored as one String, and this class does not parse it.
	 */
	private String ier_xmlvalores;
	private String metCodigo;
	
	public String getExa_codigo ()
	  {
	  return exa_codigo;
	  }

	public void setExa_codigo (String exa_codigo)
		{
	  this.exa_codigo = exa_codigo;
	  }

	public String getFil_codigo ()
		{
		return fil_codigo;
		}
	
	public void setFil_codigo (String fil_codigo)
		{
		this.fil_codigo = fil_codigo;
		}
	
	public String getMco_descricao ()
	  {
	  return mco_descricao;
	  }

	public void setMco_descricao (String mco_descricao)
	  {
	  this.mco_descricao = mco_descricao;
	  }

	public String getPac_codigo ()
		{
		return pac_codigo;
		}
	
	public void setPac_codigo (String pac_codigo)
		{
		this.pac_codigo = pac_codigo;
		}
	
	public String getPac_idade ()
		{
		return pac_idade;
		}
	
	public void setPac_idade (String pac_idade)
		{
		this.pac_idade = pac_idade;
		}
	
	public String getPac_nome ()
		{
		return pac_nome;
		}
	
	public void setPac_nome (String pac_nome)
		{
		this.pac_nome = pac_nome;
		}
	
	public String getPac_sexo ()
		{
		return pac_sexo;
		}
	
	public void setPac_sexo (String pac_sexo)
		{
		this.pac_sexo = pac_sexo;
		}
	
	public String getRec_codigo ()
		{
		return rec_codigo;
		}
	
	public void setRec_codigo (String rec_codigo)
		{
		this.rec_codigo = rec_codigo;
		}
	
	public String getReq_codigo ()
		{
		return req_codigo;
		}
	
	public void setReq_codigo (String req_codigo)
		{
		this.req_codigo = req_codigo;
		}
	
	/**
	 * Returns the stored Date reference itself, so changing the returned object also changes the
	 * value this instance holds; the same applies to getReq_hora and getExr_dataentregaprev.
	 */
	public Date getReq_data ()
		{
		return req_data;
		}
	
	/**
	 * Keeps the caller's Date reference, so later changes to that object show up here.
	 */
	public void setReq_data (Date req_data)
		{
		this.req_data = req_data;
		}
	
	public Date getReq_hora ()
		{
		return req_hora;
		}
	
	public void setReq_hora (Date req_hora)
		{
		this.req_hora = req_hora;
		}

	public String getEmi_alternativo ()
		{
		return emi_alternativo;
		}

	public void setEmi_alternativo (String emi_alternativo)
		{
		this.emi_alternativo = emi_alternativo;
		}

	public Date getExr_dataentregaprev ()
		{
		return exr_dataentregaprev;
		}

	public void setExr_dataentregaprev (Date exr_dataentregaprev)
	  {
	  this.exr_dataentregaprev = exr_dataentregaprev;
	  }
	

	public String getIer_situacao ()
	  {
	  return ier_situacao;
	  }

	public String getUsr_codigo ()
	  {
	  return usr_codigo;
	  }

	public void setIer_situacao (String ier_situacao)
	  {
	  this.ier_situacao = ier_situacao;
	  }

	public void setUsr_codigo (String usr_codigo)
	  {
	  this.usr_codigo = usr_codigo;
	  }

	public String getInt_codigo ()
		{
		return int_codigo;
		}

	public void setInt_codigo (String int_codigo)
		{
		this.int_codigo = int_codigo;
		}

	public String getMco_codigo ()
		{
		return mco_codigo;
		}

	public void setMco_codigo (String mco_codigo)
		{
		this.mco_codigo = mco_codigo;
		}
  
	/**
	 * Boolean getter named with get rather than is, so callers use getReq_urgente.
	 */
	public boolean getReq_urgente()
	 {
		return req_urgente;
	 }

	public void setReq_urgente(boolean req_urgente)
	 {
			this.req_urgente = req_urgente;
	 }

	public String getIer_xmlvalores()
	 {
	  return ier_xmlvalores;
	 }

	public void setIer_xmlvalores(String ier_xmlvalores)
	 {
	  this.ier_xmlvalores = ier_xmlvalores;
	 }

	public String getMetCodigo ()
    {
    return metCodigo;
    }

  public void setMetCodigo (String metCodigo)
    {
    this.metCodigo = metCodigo;
    }
  
	
	}
