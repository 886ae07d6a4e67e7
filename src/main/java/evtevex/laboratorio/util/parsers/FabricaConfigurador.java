/*
 * Routes each Protocolo value to the lab-specific configurator classes that handle it, through
 * five static methods. Two of them read a value out of an exam XML string, two build configurator
 * objects, and one counts already imported exams by passing a name string to ExameUtil. No state
 * is kept between calls, and each method is a self-contained switch or if-chain. The switch-based
 * methods throw NullPointerException on a null protocol, while the if-chain returns 0. The case
 * sets differ: the code lookup omits Evtevex and SergioFranco, and the count omits Cerba, so those
 * fall back to an empty string or 0.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.ConfiguradorProtocoloAlvaro;
import evtevex.laboratorio.util.parsers.balague.ConfiguradorBalague;
import evtevex.laboratorio.util.parsers.balague.ConfiguradorProtocoloBalague;
import evtevex.laboratorio.util.parsers.cerba.ConfiguradorCerba;
import evtevex.laboratorio.util.parsers.cerba.ConfiguradorProtocoloCerba;
import evtevex.laboratorio.util.parsers.concent.ConfiguradorConcent;
import evtevex.laboratorio.util.parsers.concent.ConfiguradorProtocoloConcent;
import evtevex.laboratorio.util.parsers.db.ConfiguradorDB;
import evtevex.laboratorio.util.parsers.db.ConfiguradorProtocoloDB;
import evtevex.laboratorio.util.parsers.indlab.ConfiguradorIndlab;
import evtevex.laboratorio.util.parsers.indlab.ConfiguradorProtocoloIndLab;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorEvtevex;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.laboratorio.util.parsers.jalisws.ConfiguradorEvtevexWS;
import evtevex.laboratorio.util.parsers.jalisws.ConfiguradorProtocoloEvtevexWS;
import evtevex.laboratorio.util.parsers.maricondi.ConfiguradorProtocoloMaricondi;
import evtevex.laboratorio.util.parsers.matrix.ConfiguradorCriesp;
import evtevex.laboratorio.util.parsers.matrix.ConfiguradorMaricondi;
import evtevex.laboratorio.util.parsers.matrix.ConfiguradorProtocoloCriesp;
import evtevex.laboratorio.util.parsers.mercolabws.ConfiguradorMercolabWS;
import evtevex.laboratorio.util.parsers.mercolabws.ConfiguradorProtocoloMercolabWS;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorHPardini;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorProtocoloHPardini;
import evtevex.laboratorio.util.parsers.reacao.ConfiguradorProtocoloReacao;
import evtevex.laboratorio.util.parsers.reacao.ConfiguradorReacao;
import evtevex.laboratorio.util.parsers.rede.ConfiguradorProtocoloRede;
import evtevex.laboratorio.util.parsers.rede.ConfiguradorRede;
import evtevex.laboratorio.util.parsers.rede.ws.ConfiguradorProtocoloRedeWS;
import evtevex.laboratorio.util.parsers.rede.ws.ConfiguradorRedeWS;
import evtevex.laboratorio.util.parsers.saocamilo.ConfiguradorProtocoloSaoCamilo;
import evtevex.laboratorio.util.parsers.saocamilo.ConfiguradorSaoCamilo;
import evtevex.laboratorio.util.parsers.saomarcos.ConfiguradorProtocoloSaoMarcos;
import evtevex.laboratorio.util.parsers.saomarcos.ConfiguradorSaoMarcos;
import evtevex.laboratorio.util.parsers.sf.ConfiguradorProtocoloSFranco;
import evtevex.laboratorio.util.parsers.sf.ConfiguradorSFranco;
import evtevex.laboratorio.util.parsers.shift.ConfiguradorProtocoloShift;
import evtevex.laboratorio.util.parsers.shift.ConfiguradorShift;
import evtevex.laboratorio.util.parsers.softlab.ConfiguradorProtocoloSoftLab;
import evtevex.laboratorio.util.parsers.softlab.ConfiguradorSoftLab;
import evtevex.laboratorio.util.parsers.solucao.ConfiguradorProtocoloSolucao;
import evtevex.laboratorio.util.parsers.solucao.ConfiguradorSolucao;
import evtevex.laboratorio.util.parsers.syslab.ConfiguradorProtocoloSyslab;
import evtevex.laboratorio.util.parsers.syslab.ConfiguradorSyslab;
import evtevex.laboratorio.util.parsers.unilab.ConfiguradorProtocoloUnilab;
import evtevex.laboratorio.util.parsers.unilab.ConfiguradorUnilab;
import evtevex.util.ExameUtil;

import java.sql.SQLException;

/**
 * Every method is static and the class keeps no fields, so the methods may be called in any order.
 */
public class FabricaConfigurador {
	
	/**
	 * Returns the description of the selected exam as read from the XML. Only the Evtevex branch
	 * receives codigoLabExterno. A null protocol throws NullPointerException at the switch.
	 */
	public static String getDescricaoExameSelecionado(Protocolo protocolo, String codigoLabExterno, String xml) {		

		// Each case delegates to the same-named static method on that protocol's configurator
		// class and returns its result unchanged. SolucaoV2 and DBV2 reuse class names that also
		// exist in the imported solucao and db packages, so they are written with fully qualified
		// names.
		switch (protocolo) {
		
		case HPardini: 		
			return ConfiguradorHPardini.getDescricaoExameSelecionado(xml);			
		case Solucao:			
			return ConfiguradorSolucao.getDescricaoExameSelecionado(xml);
		case 	SolucaoV2:
			return evtevex.laboratorio.util.parsers.solucaov2.ConfiguradorSolucao.getDescricaoExameSelecionado(xml);			
		case Evtevex:			
			return ConfiguradorEvtevex.getDescricaoExameSelecionado( codigoLabExterno, xml);
		case SaoCamilo:		
			return ConfiguradorSaoCamilo.getDescricaoExameSelecionado(xml);				
		case DB:			
			return ConfiguradorDB.getDescricaoExameSelecionado(xml);		
		case DBV2:			
			return evtevex.laboratorio.util.parsers.db2.ConfiguradorDB.getDescricaoExameSelecionado(xml);		
		case Alvaro:			
			return ConfiguradorAlvaro.getDescricaoExameSelecionado(xml);			
		case Concent:			
			return ConfiguradorConcent.getDescricaoExameSelecionado(xml);		
		case SergioFranco:		
			return ConfiguradorSFranco.getDescricaoExameSelecionado(xml);			
		case Reacao:			
			return ConfiguradorReacao.getDescricaoExameSelecionado(xml);		
		case Rede:			
			return  ConfiguradorRede.getDescricaoExameSelecionado(xml);		
		case Maricondi:			
			return ConfiguradorMaricondi.getDescricaoExameSelecionado(xml);				
		case Criesp:			
			return ConfiguradorCriesp.getDescricaoExameSelecionado(xml);			
		case Balague:			
			return ConfiguradorBalague.getDescricaoExameSelecionado(xml);		
		case Unilab:			
			return ConfiguradorUnilab.getDescricaoExameSelecionado(xml);			
		case Cerba:			
			return ConfiguradorCerba.getDescricaoExameSelecionado(xml);		
		case Syslab:			
			return ConfiguradorSyslab.getDescricaoExameSelecionado(xml);				
		case SaoMarcos:			
			return ConfiguradorSaoMarcos.getDescricaoExameSelecionado(xml);		
		case RedeWS:			
			return  ConfiguradorRedeWS.getDescricaoExameSelecionado(xml);		
		case INDLab:			
			return  ConfiguradorIndlab.getDescricaoExameSelecionado(xml);	
		case EvtevexWS:
			return ConfiguradorEvtevexWS.getDescricaoExameSelecionado(xml);		
		case MercolabWS:			
			return ConfiguradorMercolabWS.getDescricaoExameSelecionado(xml);		
		case Shift:			
			return ConfiguradorShift.getDescricaoExameSelecionado(xml);			
		case SoftLab:			
			return ConfiguradorSoftLab.getDescricaoExameSelecionado(xml);	
		}				
	
		// Reached only for Protocolo values without a case above, since every listed case returns.
		// Callers then get an empty string rather than null.
		return "";			
		
	}

	/**
	 * Returns the lab's own identifying code for the exam found in the XML, chosen by protocol the
	 * same way as the description lookup. codigoLabExterno is accepted but no branch uses it. A
	 * null protocol throws NullPointerException at the switch.
	 */
	public static String getCodigoIdentExameLabExternoSelecionado(Protocolo protocolo, String codigoLabExterno, String xml) {
		
		// Unlike the description lookup, there is no Evtevex case and no SergioFranco case, so
		// those two protocols reach the final return and yield an empty string.
		switch (protocolo) {
		
		case HPardini: 		
			return  ConfiguradorHPardini.getCodigoIdentExameLabExterno(xml);				
		case Solucao: 		
			return ConfiguradorSolucao.getCodigoIdentExameLabExterno(xml);
		case SolucaoV2: 		
			return evtevex.laboratorio.util.parsers.solucaov2.ConfiguradorSolucao.getCodigoIdentExameLabExterno(xml);
		case SaoCamilo:		
			return ConfiguradorSaoCamilo.getCodigoIdentExameLabExterno(xml);				
		case DB:			
			return ConfiguradorDB.getCodigoIdentExameLabExterno(xml);					
		case DBV2:			
			return evtevex.laboratorio.util.parsers.db2.ConfiguradorDB.getCodigoIdentExameLabExterno(xml);			
		case Alvaro:			
			return ConfiguradorAlvaro.getCodigoIdentExameLabExterno(xml);					
		case Concent:			
			return ConfiguradorConcent.getCodigoIdentExameLabExterno(xml);		
		case Reacao:			
			return ConfiguradorReacao.getCodigoIdentExameLabExterno(xml);			
		case Rede:			
			return ConfiguradorRede.getCodigoIdentExameLabExterno(xml);			
		case Maricondi:			
			return ConfiguradorMaricondi.getCodigoIdentExameLabExterno(xml);			
		case Criesp:			
			return  ConfiguradorCriesp.getCodigoIdentExameLabExterno(xml);					
		case Balague: 			
			return ConfiguradorBalague.getCodigoIdentExameLabExterno(xml);			
		case Unilab: 			
			return ConfiguradorUnilab.getCodigoIdentExameLabExterno(xml);			
		case Cerba:			
			return ConfiguradorCerba.getCodigoIdentExameLabExterno(xml);			
		case Syslab: 			
			return ConfiguradorSyslab.getCodigoIdentExameLabExterno(xml);		
		case SaoMarcos:			
			return ConfiguradorSaoMarcos.getCodigoIdentExameLabExterno(xml);				
		case RedeWS:			
			return ConfiguradorRedeWS.getCodigoIdentExameLabExterno(xml);				
		case INDLab:			
			return ConfiguradorIndlab.getCodigoIdentExameLabExterno(xml);		
		case EvtevexWS:
			return ConfiguradorEvtevexWS.getCodigoIdentExameLabExterno(xml);
		case MercolabWS:
			return ConfiguradorMercolabWS.getCodigoIdentExameLabExterno(xml);
		case Shift:			
			return  ConfiguradorShift.getCodigoIdentExameLabExterno(xml);
		case SoftLab:			
			return ConfiguradorSoftLab.getCodigoIdentExameLabExterno(xml);
		}
		
		// Returns an empty string for Evtevex, SergioFranco and any other value without a case.
		return "";
		
	}
	
	/**
	 * Creates the configurator object for a protocol by passing the parent object and external lab
	 * code to that class's static novaInstancia factory. The result is typed as the common
	 * AbstractConfigurador, so callers work with it without knowing the concrete class. A value
	 * without a case gets null, which callers must check before use.
	 */
	public static AbstractConfigurador novoConfigurador(Object pai, Protocolo protocolo, String codigoLabExterno) {
		
		switch (protocolo) {
		
		case HPardini: 		
			return ConfiguradorHPardini.novaInstancia(pai, codigoLabExterno);
		case Solucao:			
			return ConfiguradorSolucao.novaInstancia(pai, codigoLabExterno);
		case SolucaoV2:			
			return evtevex.laboratorio.util.parsers.solucaov2.ConfiguradorSolucao.novaInstancia(pai, codigoLabExterno);
		case Evtevex:			
			return ConfiguradorEvtevex.novaInstancia(pai, codigoLabExterno);
		case SaoCamilo:		
			return ConfiguradorSaoCamilo.novaInstancia(pai, codigoLabExterno);
		case DB:			
			return ConfiguradorDB.novaInstancia(pai, codigoLabExterno);
		case DBV2:			
			return evtevex.laboratorio.util.parsers.db2.ConfiguradorDB.novaInstancia(pai, codigoLabExterno);
		case Alvaro:			
			return ConfiguradorAlvaro.novaInstancia(pai, codigoLabExterno);
		case Concent:			
			return ConfiguradorConcent.novaInstancia(pai, codigoLabExterno);
		case SergioFranco:			
			return ConfiguradorSFranco.novaInstancia(pai, codigoLabExterno);
		case Reacao:			
			return ConfiguradorReacao.novaInstancia(pai, codigoLabExterno);
		case Rede:			
			return ConfiguradorRede.novaInstancia(pai, codigoLabExterno);
		case Maricondi:			
			// Seven factories take a third argument holding a fixed descriptive text: Maricondi,
			// Criesp, Syslab, SaoMarcos, INDLab, MercolabWS and Shift. The others take only the
			// parent and code. Maricondi here uses the class from the matrix package, the same
			// package as Criesp.
			return ConfiguradorMaricondi.novaInstancia(pai, codigoLabExterno,"Configuração para exames do Laboratório Maricondi");
		case Criesp:			
			return  ConfiguradorCriesp.novaInstancia(pai, codigoLabExterno,"Configuração para exames do Laboratório Criesp");
		case Balague:			
			return ConfiguradorBalague.novaInstancia(pai, codigoLabExterno);
		case Unilab:			
			return ConfiguradorUnilab.novaInstancia(pai, codigoLabExterno);
		case Cerba:			
			return ConfiguradorCerba.novaInstancia(pai, codigoLabExterno);
		case Syslab:			
			return ConfiguradorSyslab.novaInstancia(pai, codigoLabExterno, "Configuração para exames do Laboratório Syslab");
		case SaoMarcos:			
			return ConfiguradorSaoMarcos.novaInstancia(pai, codigoLabExterno, "Configuração para exames do Laboratório São Marcos");
		case RedeWS:			
			return ConfiguradorRedeWS.novaInstancia(pai, codigoLabExterno);
		case INDLab:			
			return ConfiguradorIndlab.novaInstancia(pai, codigoLabExterno,"Configuração para exames do Laboratório IndLab");
		case EvtevexWS:
			return ConfiguradorEvtevexWS.novaInstancia(pai, codigoLabExterno);
		case MercolabWS:
			return  ConfiguradorMercolabWS.novaInstancia(pai, codigoLabExterno,"Configuração para exames do Laboratório Mercolab");
		case Shift:			
			return ConfiguradorShift.novaInstancia(pai, codigoLabExterno,"Configuração para exames do Laboratório Shift");
		case SoftLab:
			return ConfiguradorSoftLab.novaInstancia(pai, codigoLabExterno);
		// Reached only for values not listed above. An unlisted constant therefore yields null
		// instead of an exception until a case is added for it.
		default:
			return null;
		}	
		
	
	
	}

	/**
	 * Counts the exams already imported for an external lab by mapping the protocol to a name
	 * string and passing both to ExameUtil.getQtdeExamesImportados. The checks use ==, so a null
	 * protocol matches nothing and returns 0 instead of throwing. The first matching branch
	 * returns. For example, Protocolo.RedeWS fails every check until the Rede/RedeWS line and is
	 * counted under examesrede.
	 */
	public static int qtExamesImportados(Protocolo protocolo, String codigoLabExterno) throws NumberFormatException, SQLException {
		
		if(protocolo == Protocolo.HPardini)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examespardini");
		
		if(protocolo == Protocolo.Solucao )
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examessolucao");
		
		// Evtevex counts under examesjalis, while EvtevexWS is grouped with examesalvaro further
		// down.
		if(protocolo == Protocolo.Evtevex)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesjalis");
		
		// SaoCamilo, Alvaro, Concent, DB, SolucaoV2 and EvtevexWS all pass examesalvaro across
		// three separate checks, so they share one count source. Giving any of them its own name
		// means splitting it out of its check.
		if(protocolo == Protocolo.SaoCamilo || protocolo == Protocolo.Alvaro )
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesalvaro");
		
		if(protocolo == Protocolo.Concent)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesalvaro");
		
		if(protocolo == Protocolo.DB || protocolo == Protocolo.SolucaoV2 || protocolo== Protocolo.EvtevexWS)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesalvaro");
		
		// DBV2 uses its own examesdb while DB stays on examesalvaro, so the two versions report
		// separate counts.
		if(protocolo == Protocolo.DBV2)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesdb");
		
		if(protocolo == Protocolo.SergioFranco)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examessergiofranco");
		
		if(protocolo == Protocolo.Reacao)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesreacao");
		
		// Rede and RedeWS share examesrede. The next check groups Maricondi with Criesp under
		// examesmatrix, matching the matrix package that holds ConfiguradorMaricondi and
		// ConfiguradorCriesp.
		if(protocolo == Protocolo.Rede || protocolo == Protocolo.RedeWS)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesrede");
		
		if(protocolo == Protocolo.Maricondi || protocolo == Protocolo.Criesp)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesmatrix");
		
		if(protocolo == Protocolo.Balague)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesbalague");
		
		if(protocolo == Protocolo.Unilab)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examesunilab");
		
		if(protocolo == Protocolo.Syslab)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examessyslab");
		
		if(protocolo == Protocolo.SaoMarcos)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno, "examessaomarcos");
		
		if(protocolo == Protocolo.INDLab)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno,"examesindlab");
		
		if(protocolo == Protocolo.MercolabWS)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno,"examesmercolab");
		
		if(protocolo == Protocolo.Shift)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno,"examesshift");
		
		if(protocolo == Protocolo.SoftLab)
			return ExameUtil.getQtdeExamesImportados(codigoLabExterno,"examessoftlab");
		
		// Returned for Cerba, which has no branch, for a null protocol and for any other unlisted
		// value.
		return 0;
		
	}
	
	
	/**
	 * Builds the protocol-level configurator for a laboratory code and filial, using the same 25
	 * cases as novoConfigurador. Every ConfiguradorProtocolo class here takes the same
	 * three-argument novaInstancia, and the result is typed as AbstractConfiguradorProtocolo.
	 */
	public static AbstractConfiguradorProtocolo novoConfiguradorProtocolo(Object pai, Protocolo protocolo, String codigoLaboratorio,
																								String filial) {
		
		switch (protocolo) {
	
		case HPardini: 		
			return ConfiguradorProtocoloHPardini.novaInstancia(pai, codigoLaboratorio, filial);
		case Solucao:			
			return ConfiguradorProtocoloSolucao.novaInstancia(pai, codigoLaboratorio, filial);
		case SolucaoV2:			
			// The v2 protocols again need fully qualified names because solucaov2 and db2 reuse
			// the class names imported from solucao and db.
			return  evtevex.laboratorio.util.parsers.solucaov2.ConfiguradorProtocoloSolucao.novaInstancia(pai, codigoLaboratorio, filial);
		case Evtevex:			
			return ConfiguradorProtocoloEvtevex.novaInstancia(pai, codigoLaboratorio, filial);
		case SaoCamilo:		
			return ConfiguradorProtocoloSaoCamilo.novaInstancia(pai, codigoLaboratorio, filial);
		case DB:			
			return ConfiguradorProtocoloDB.novaInstancia(pai, codigoLaboratorio, filial);
		case DBV2:			
			return  evtevex.laboratorio.util.parsers.db2.ConfiguradorProtocoloDB.novaInstancia(pai, codigoLaboratorio, filial);
		case Alvaro:			
			return ConfiguradorProtocoloAlvaro.novaInstancia(pai, codigoLaboratorio, filial);
		case Concent:			
			return ConfiguradorProtocoloConcent.novaInstancia(pai, codigoLaboratorio, filial);
		case SergioFranco:			
			return ConfiguradorProtocoloSFranco.novaInstancia(pai, codigoLaboratorio, filial);
		case Reacao:			
			return  ConfiguradorProtocoloReacao.novaInstancia(pai, codigoLaboratorio, filial);
		case Rede:			
			return ConfiguradorProtocoloRede.novaInstancia(pai, codigoLaboratorio, filial);
		case Maricondi:			
			// This class comes from the maricondi package, while the ConfiguradorMaricondi used by
			// novoConfigurador comes from matrix.
			return ConfiguradorProtocoloMaricondi.novaInstancia(pai, codigoLaboratorio, filial);
		case Criesp:			
			return ConfiguradorProtocoloCriesp.novaInstancia(pai, codigoLaboratorio, filial);
		case Balague:
			return ConfiguradorProtocoloBalague.novaInstancia(pai, codigoLaboratorio, filial);
		case Unilab:			
			return ConfiguradorProtocoloUnilab.novaInstancia(pai, codigoLaboratorio, filial);
		case Cerba:			
			return ConfiguradorProtocoloCerba.novaInstancia(pai, codigoLaboratorio, filial);
		case Syslab:			
			return ConfiguradorProtocoloSyslab.novaInstancia(pai, codigoLaboratorio, filial);
		case SaoMarcos:			
			return ConfiguradorProtocoloSaoMarcos.novaInstancia(pai, codigoLaboratorio, filial);
		case RedeWS:			
			return  ConfiguradorProtocoloRedeWS.novaInstancia(pai, codigoLaboratorio, filial);
		case INDLab:			
			return  ConfiguradorProtocoloIndLab.novaInstancia(pai, codigoLaboratorio, filial);
		case EvtevexWS:
			return ConfiguradorProtocoloEvtevexWS.novaInstancia(pai, codigoLaboratorio, filial);
		case MercolabWS:
			return ConfiguradorProtocoloMercolabWS.novaInstancia(pai, codigoLaboratorio, filial);
		case Shift:			
			return  ConfiguradorProtocoloShift.novaInstancia(pai, codigoLaboratorio, filial);
		case SoftLab:
			return ConfiguradorProtocoloSoftLab.novaInstancia(pai, codigoLaboratorio, filial);
		// Returns null for unlisted values, as novoConfigurador does. A null protocol throws at
		// the switch before reaching here.
		default:
			return null;
		}	


		
	}
	
}
