/*
 * Configuration variables of the first entry in Variaveis.equipamentos are loaded once, at
 * construction. trocaAlternativo then maps a one-character alternative code to an exam code
 * string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.kermit.InterfaceKermitListener;
import evtevex.laboratorio.interfaceamento.padroes.kermit.KermitRecordParser;
import evtevex.util.Funcoes;

public class RecordParser extends KermitRecordParser {

	private InterfaceConfiguracao configuracao;
	public RecordParser(InterfaceKermitListener equip) {
		super(equip);
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		this.configuracao  = new InterfaceConfiguracao();
		this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
		
	}
	
	@Override
	public String trocaAlternativo(char emi_alternativo) {
		// Characters in the configured exam list are returned unchanged, ahead of the 2017 table:
		// if that list contains 'X', 'X' yields "X", not "ASTJ".
		if(!Funcoes.textoVazio(this.configuracao.getExamesParaEnviarUtilizandoPadraoDoAparelho()) && this.configuracao.getExamesParaEnviarUtilizandoPadraoDoAparelho().contains(String.valueOf(emi_alternativo)))
			return String.valueOf(emi_alternativo);
		else if(this.configuracao.getUtilizarVersao2017()){
			
			// The 2017 table covers five characters; any other falls back to the inherited
			// mapping.
			switch(emi_alternativo) {
			case 'X':
				return "ASTJ";		
				
			case 'W':
				return "ALTJ";	
			case 'V':
				return "CRPJ";	
			case 'Z':
				return "ALTV";	
			case '-':
				return "ALT2";	
			
			default:
				return super.trocaAlternativo(emi_alternativo);

			}
			
		}else{
			return super.trocaAlternativo(emi_alternativo);
			
		}	
		
	}

}
