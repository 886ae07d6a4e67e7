/*
 * Collects integration errors in three lists and answers queries over them: whether a request has
 * a hospital-side error, whether any error exists, how many there are, and removal of one error by
 * log and filial code. Every method checks each list for null before using it, so a list set to
 * null behaves as empty.
 */
package evtevex.integracaohospitais.util;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Integration errors grouped by origin: process, hospital and EVTEVEX. The lists start empty, but
 * being public they can be replaced or set to null.
 */
public class DadosErrosIntegracaoHospital
{
	public ArrayList<IntegracaoHospitalException> errosProcesso = null;
	public ArrayList<IntegracaoHospitalException> errosHospital = null;
	public ArrayList<IntegracaoHospitalException> errosEvtevex = null;
	
	//...............................................................................................................................
	
	public boolean requisicaoPossuiErro(String codigoFilial, String requisicao)
	{
		// Only errosHospital is searched, so process and EVTEVEX errors never make a request count
		// as failed.
		if(errosHospital != null)
		{
			for (IntegracaoHospitalException erro : errosHospital) 
			{
				if (erro != null && erro.getFilial() != null && erro.getRequisicao() != null)
				{
					// Codes are compared as integers, so "007" matches "7". A non-numeric or null
					// value throws NumberFormatException from Integer.parseInt.
					if(Integer.parseInt(erro.getFilial().toString()) == Integer.parseInt(codigoFilial))
					{
						if(Integer.parseInt(erro.getRequisicao()) == Integer.parseInt(requisicao))
						{
							return(true);
						}
					}
				}
			}
		}
		
		return(false);
	}
	
	//...............................................................................................................................
	
	public DadosErrosIntegracaoHospital()
	{
		this.errosProcesso = new ArrayList<IntegracaoHospitalException>();
		this.errosHospital = new ArrayList<IntegracaoHospitalException>();
		this.errosEvtevex = new ArrayList<IntegracaoHospitalException>();		
	}

	//...............................................................................................................................
	
	public boolean haErros()
	{
		if((this.errosProcesso != null && !this.errosProcesso.isEmpty()) 
		|| (this.errosHospital != null && !this.errosHospital.isEmpty()) 
		|| (this.errosEvtevex != null && !this.errosEvtevex.isEmpty()))
		{
			return(true);
		}
		
		return(false);
	}
	
	//...............................................................................................................................
	
	public int getQuantidadeErros()
	{
		// Sizes are added with null lists counted as zero. For example, 2 process errors, a null
		// hospital list and 1 EVTEVEX error give 3.
		int qtde = 0;
		
		if(this.errosProcesso != null)
		{
			qtde += this.errosProcesso.size();
		}
		if(this.errosHospital != null)
		{
			qtde += this.errosHospital.size();
		}
		if(this.errosEvtevex != null)
		{			
			qtde += this.errosEvtevex.size();
		}
		
		return qtde;		
	}
	
	//...............................................................................................................................
	
	public boolean removerLog(Integer codigoFilial, Long codigoLog)
	{
		if(this.errosHospital != null)
		{
			// Lists are searched in the order hospital, EVTEVEX, then process, and only the first
			// match is removed, even if a later list holds the same log.
			for(IntegracaoHospitalException erro : this.errosHospital)
			{
				// Objects.equals lets a null codigoLog or codigoFilial match errors whose log or
				// filial is also null.
				if(erro != null && Objects.equals(erro.getLog(), codigoLog) && Objects.equals(erro.getFilial(), codigoFilial))
				{
					this.errosHospital.remove(erro);
					// Returning right after remove is required, because continuing the for-each
					// over a list that was just changed would throw
					// ConcurrentModificationException.
					return(true);
				}
			}
		}
		
		if(this.errosEvtevex != null)
		{
			for(IntegracaoHospitalException erro : this.errosEvtevex)
			{
				if(erro != null && Objects.equals(erro.getLog(), codigoLog) && Objects.equals(erro.getFilial(), codigoFilial))
				{
					this.errosEvtevex.remove(erro);
					return(true);
				}
			}
		}
		
		if(this.errosProcesso != null)
		{
			for(IntegracaoHospitalException erro : this.errosProcesso)
			{
				if(erro != null && Objects.equals(erro.getLog(), codigoLog) && Objects.equals(erro.getFilial(), codigoFilial))
				{
					this.errosProcesso.remove(erro);
					return(true);
				}
			}
		}
		
		return(false);		
	}
}
