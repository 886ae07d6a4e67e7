/*
 * Parses one fixed-width result record into a tube id, a row/column tube position, an aspiration
 * time and a map from chemistry number to result and flag. A single offset moves through the
 * record, so every width and skip count must match the layout exactly.
 */
package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.recebimento;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.ChemistryResult;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.TubePosition;
import evtevex.util.Funcoes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResultMensagem {
	private String tubeId;//TIPO (Id) = ALFA  TAMANHO = 12
	private TubePosition tubePosition;
	private Date aspirationDate;//TIPO (aspiration_dat) = ALFA  TAMANHO = 17
	private Map<Integer,ChemistryResult> chemistryNumberResults;
	
	public ResultMensagem(String data) {
		int indice = 0;
		
		indice += 1;//caracter inicial
		
		int aux = indice;
		indice += 12;
		tubeId = data.substring(aux, indice).trim();
		
		// Each ++indice skips one separator character, so the row is read at offsets 14-16 and the
		// column at 18-19.
		aux = ++indice;
		indice += 3;
		int linha = Integer.parseInt(data.substring(aux, indice).trim());
		
		aux = ++indice;
		indice += 2;
		tubePosition = new TubePosition(linha,Integer.parseInt(data.substring(aux, indice).trim()));
		
		//skip information not used
		indice += 11;
		
		//aspiration_dat
		aux = indice;
		indice += 17;
		aspirationDate = Funcoes.getData("MM/dd/yy HH:mm:ss", data.substring(aux, indice).trim());
		
		chemistryNumberResults = new HashMap<Integer, ChemistryResult>();
		indice += 12;//skip information not used
		// Result blocks start at offset 60 and end at the first LINE marker after it; if there is
		// no marker, indexOf gives -1 and the map stays empty.
		int indiceFinal = data.indexOf(AbstractInterfaceamento.LINE,indice);
		// Each block is 9 characters: a 3-digit test number, a 5-character result that is not
		// trimmed, and a 1-character flag. A repeated test number replaces the earlier entry.
		while (indice < indiceFinal) {
			aux = indice;
			indice += 3;
			int test = Integer.parseInt(data.substring(aux, indice));
			
			aux = indice;
			indice += 5;
			String result = data.substring(aux, indice);
			
			String flag = data.substring(indice++, indice);
			chemistryNumberResults.put(test, new ChemistryResult(result,flag));
		}
	}
	
	public String getTubeId() {
		return tubeId;
	}

	public TubePosition getTubePosition() {
		return tubePosition;
	}

	public Date getAspirationDate() {
		return aspirationDate;
	}

	public ChemistryResult getChemistryResult(int numero) {
		return chemistryNumberResults.get(numero);
	}
	
	public Set<Integer> getChemistryNumbers() {
		return chemistryNumberResults.keySet();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() +
				"["+
				"tubeId: " + tubeId +
				"; chemistryNumberResults: " + chemistryNumberResults +
				"]"
				;
	}
	
}
