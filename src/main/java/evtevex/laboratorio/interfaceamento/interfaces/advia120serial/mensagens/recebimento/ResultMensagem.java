/*
 * Parses a result message made of fixed-width fields: sample id, species code, abbreviated species
 * name and aspiration time, followed by per-chemistry result entries keyed by chemistry number.
 * One cursor, pos, advances through the text, so every offset depends on the widths of the fields
 * before it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.ChemistryResult;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Especies;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.TubePosition;
import evtevex.util.Funcoes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResultMensagem
{
	private String sid;
	private TubePosition tubePosition;
	private Date aspirationDate;
	private Especies especie;
	private String abbreviatedSpeciesName;
	private Map<Integer, ChemistryResult> chemistryNumberResults;
	
	public ResultMensagem(String data)
	{

		int pos = 0;
		int sidIni = ++pos;
		int sidFim = (pos+=14);
		// Index 0 is skipped, so the id is characters 1 to 14 and pos ends at 15.
		sid = data.substring(sidIni, sidFim).trim();
		// Characters 15 to 27 are skipped unread. The 4-character species code then sits at 28 to
		// 31 and the 13-character name at 32 to 44.
		pos += 7;
		pos += 6;
		int especieIni = pos;
		pos += 4;
		especie = Especies.getEspeciesByCodigo(data.substring(especieIni, pos));
		int abbrIni = pos; 
		int abbrFim = (pos+=13);
		abbreviatedSpeciesName = data.substring(abbrIni, abbrFim).trim();

		// The pre-increment skips character 45, so the 17-character date "MM/dd/yy HH:mm:ss" is
		// read from 46 to 62.
		int iDateIni = ++pos;
		pos += 17;
		aspirationDate = Funcoes.getData("MM/dd/yy HH:mm:ss", data.substring(iDateIni, pos));
		chemistryNumberResults = new HashMap<Integer, ChemistryResult>();
		
		// Five more characters are skipped, so results start at 68 and run up to the next LINE
		// separator. If no separator is found, indexOf gives -1 and no result is read.
		pos += 5;
		int iResultEnd = data.indexOf(AbstractInterfaceamento.LINE, pos);
		while(pos < iResultEnd)
		{
			// Each entry has 3 characters of chemistry number, 5 of result text (kept untrimmed)
			// and 1 flag character. For example " 12", "1.234", "H" gives number 12 with result
			// "1.234" and flag "H".
			int chemistryNumberIni = pos;
			pos += 3;
			int chemistryNumber = Integer.parseInt(data.substring(chemistryNumberIni, pos).trim()); 
			int resultIni = pos; 
			pos += 5;  
			String result = data.substring(resultIni, pos); 
			String flag = data.substring(pos++, pos); 
	
			ChemistryResult chemistryResult = new ChemistryResult(result, flag);
			
			// optional sample flags, space separated and enclosed in '|'
			if(data.charAt(pos) == '|')
			{
				int iFlagIni = ++pos;
				int iFlagFim = data.indexOf('|', pos);
				String sampleFlags = data.substring(iFlagIni, iFlagFim);
				for(String sampleFlag : sampleFlags.split(" "))
					chemistryResult.addSampleFlag(sampleFlag);
				// The cursor moves past the closing '|', so the next entry starts right after it.
				pos = iFlagFim+1; 
			}
	
			// A repeated chemistry number replaces the earlier entry.
			chemistryNumberResults.put(chemistryNumber, chemistryResult);
		}
	}
	
	public String getSid()
	{
		return sid;
	}

	public TubePosition getTubePosition()
	{
		return tubePosition;
	}

	public Date getAspirationDate()
	{
		return aspirationDate;
	}
	
	public ChemistryResult getChemistryResult(int chemistryNumber)
	{
		return chemistryNumberResults.get(chemistryNumber);
	}
	
	/**
	 * Returns the map's key set view, so the order follows the HashMap and not the order in the
	 * message.
	 */
	public Set<Integer> getChemistryNumbers()
	{
		return chemistryNumberResults.keySet();
	}

	public String toString()
	{
		return this.getClass().getSimpleName()+"[sid: "+sid+"; chemistryNumberResults: "+chemistryNumberResults+"]";
	}
}
