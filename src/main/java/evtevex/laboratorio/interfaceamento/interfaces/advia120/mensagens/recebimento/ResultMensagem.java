/*
 * Parses one fixed-width result record into a sample identifier, species, abbreviated species
 * name, aspiration date and a map from chemistry number to result. The constructor moves a single
 * cursor i through the string by each field's width. After the date it reads result groups until
 * the first AbstractInterfaceamento.LINE found past the cursor. The getters then expose the parsed
 * values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.recebimento;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.ChemistryResult;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Especies;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.TubePosition;
import evtevex.util.Funcoes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResultMensagem {
		
	private String sid;
	private TubePosition tubePosition;
	private Date aspirationDate;
	private Especies especie;
	private String abbreviatedSpeciesName;
	private Map<Integer, ChemistryResult> chemistryNumberResults;
	
	public ResultMensagem(String data) {
		int i = 0, iIni;
		
		// Column 0 is skipped, so the SID starts at index 1, as in QueryMensagem.
		i++;
		
		// Sid
		iIni = i;
		i += 14;
		sid = data.substring(iIni, i).trim();
		// The SID ends at index 15; skipping 7 and then 6 more columns puts the species code at
		// index 28.
		i += 7;
		
		// Skipped fields
		i += 6;
		
		// Specie
		iIni = i;
		i += 4;
		// A 4-character code at indexes 28 to 31, looked up in Especies.
		especie = Especies.getEspeciesByCodigo(data.substring(iIni, i));
		
		// Abbreviated Species Name
		iIni = i;
		i += 13;
		abbreviatedSpeciesName = data.substring(iIni, i).trim();
		// The name spans indexes 32 to 44; one more column is skipped, so the date starts at index
		// 46.
		i++;
		
		// Aspiration Date
		iIni = i;
		i += 17;
		// Indexes 46 to 62, for example "01/31/24 13:05:00"; the parse depends on Funcoes.getData.
		aspirationDate = Funcoes.getData("MM/dd/yy HH:mm:ss", data.substring(iIni, i));
		
		chemistryNumberResults = new HashMap<Integer, ChemistryResult>();
		// Five columns are skipped after the date, so the first result group starts at index 68.
		i += 5;
		
		// If no LINE follows the cursor, indexOf returns -1 and the loop reads no results.
		int iResultEnd = data.indexOf(AbstractInterfaceamento.LINE, i);
		// Each result: 3-char chemistry number, 5-char result, 1-char flag, optional |sample flags|
		while (i < iResultEnd) {
			iIni = i;
			i += 3;
			// Integer.parseInt throws NumberFormatException if the trimmed 3 characters are not a
			// number.
			int chemistryNumber = Integer.parseInt(data.substring(iIni, i).trim());
			
			iIni = i;
			i += 5;
			String result = data.substring(iIni, i);
			
			// Reads the single character after the result; the post-increment moves the cursor
			// past it.
			String flag = data.substring(i++, i);
			
			ChemistryResult chemistryResult = new ChemistryResult(result, flag); 
			
			// A '|' right after the flag opens a space-separated list of sample flags closed by
			// the next '|'; the cursor then moves past the closing bar.
			if (data.charAt(i) == '|') {
				i++;
				int iFlagIni = i;
				int iFlagFim = data.indexOf('|', i);
				
				String sampleFlags = data.substring(iFlagIni, iFlagFim);
				for(String sampleFlag : sampleFlags.split(" ")) {
					chemistryResult.addSampleFlag(sampleFlag);
				}
				
				i = iFlagFim + 1;
			}			
			
			// A repeated chemistry number replaces the earlier result for that number.
			chemistryNumberResults.put(chemistryNumber, chemistryResult);
		}
	}

	public String getSid() {
		return sid;
	}

	public TubePosition getTubePosition() {
		return tubePosition;
	}

	public Date getAspirationDate() {
		return aspirationDate;
	}
	
	
	public ChemistryResult getChemistryResult(int chemistryNumber) {
		return this.chemistryNumberResults.get(chemistryNumber);
	}
	
	public Set<Integer> getChemistryNumbers() {
		// This is the map's live key view, so it reflects later changes to the map.
		return this.chemistryNumberResults.keySet();
	}
	
	
	public String toString() {
		return this.getClass().getSimpleName() + "[sid: " + sid + "; chemistryNumberResults: " + chemistryNumberResults + "]";
		
	}

}
