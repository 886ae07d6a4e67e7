/*
 * Serializable data holder for one guide: its number, the laboratory CNPJ, the beneficiary's card
 * and CNS numbers, the attendance date, its exams and a return code and message. Getters and
 * setters only store and return values, with no checks, so any field may be null.
 */
package evtevex.integracaooperadoras.sistemas.upy;

import java.io.Serializable;
import java.util.Calendar;

public class Guia implements Serializable
{
	private String numero;
    private String cnpjLaboratorio;
	private String carteiraBeneficiario;
	private String cnsBeneficiario;
    /**
     * The caller's Calendar object itself is kept, and getAtendimento hands back that same object.
     */
    private Calendar atendimento;
    private String codigoRetorno;
    private String mensagemRetorno;
    
    private Exame[] exames;
    
    /**
     * Leaves every field null; values are then set through the setters.
     */
    public Guia ()
    {
    	
    }
    
	/**
	 * Stores each argument as given; exames comes before the two return fields in the parameter
	 * order.
	 */
	public Guia (String numero, String cnpjLaboratorio, String carteiraBeneficiario, 
            String cnsBeneficiario, Calendar atendimento, Exame[] exames, String codigoRetorno, String mensagemRetorno) 
	{
		this.numero = numero;
        this.cnpjLaboratorio = cnpjLaboratorio;
		this.carteiraBeneficiario = carteiraBeneficiario;
		this.cnsBeneficiario = cnsBeneficiario;
		this.atendimento = atendimento;
        this.exames = exames;
        this.codigoRetorno = codigoRetorno;
        this.mensagemRetorno = mensagemRetorno;
	}
    
	public String getNumero() 
	{
		return this.numero;
	}

	public void setNumero(String numero) 
	{
		this.numero = numero;
	}
    
    

    public String getCnpjLaboratorio()
    {
        return this.cnpjLaboratorio;
    }
    
    public void setCnpjLaboratorio(String cnpjLaboratorio)
    {
        this.cnpjLaboratorio = cnpjLaboratorio;
    }

	public String getCarteiraBeneficiario() 
	{
		return this.carteiraBeneficiario;
	}

	public void setCarteiraBeneficiario(String carteiraBeneficiario) 
	{
		this.carteiraBeneficiario = carteiraBeneficiario;
	}
    
    public String getCnsBeneficiario() 
    {
        return this.cnsBeneficiario;
    }

    public void setCnsBeneficiario(String cnsBeneficiario) 
    {
        this.cnsBeneficiario = cnsBeneficiario;
    }

	public Calendar getAtendimento() 
	{
		return this.atendimento;
	}

	/**
	 * Returns the stored array itself, so changes to its elements affect this guide.
	 */
	public Exame[] getExames() {
		return this.exames;
	}

	public void setExames(Exame[] exames) 
	{
		this.exames = exames;
	}

	public void setAtendimento(Calendar atendimento) 
	{
		this.atendimento = atendimento;
	}
    
    public String getCodigoRetorno()
	{
		return this.codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno)
	{
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagemRetorno()
	{
		return this.mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno)
	{
		this.mensagemRetorno = mensagemRetorno;
	}
}
