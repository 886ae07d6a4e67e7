/*
 * Builds the importer for an external lab from its Protocolo, and reports the access module number
 * declared by that protocol's importer class. novoImportadorLabExterno constructs the protocol's
 * class with codigoLabExterno as its only argument. getModuloAcesso reads a static getModuloAcesso
 * from the matching class, or a literal for SoftLab, without creating any object. Both switches
 * list the same protocols, and neither call depends on the other having run first. A protocol with
 * no case gives null from the first method and -1 from the second, and a null protocolo makes
 * either switch throw NullPointerException.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.laboratorio.util.parsers.alvaro.ImportacaoAlvaro;
import evtevex.laboratorio.util.parsers.balague.ImportacaoBalague;
import evtevex.laboratorio.util.parsers.cerba.ImportacaoCerba;
import evtevex.laboratorio.util.parsers.concent.ImportacaoConcent;
import evtevex.laboratorio.util.parsers.db.ImportacaoDB;
import evtevex.laboratorio.util.parsers.indlab.ImportacaoIndlab;
import evtevex.laboratorio.util.parsers.evtevex.ws.ImportacaoEvtevex;
import evtevex.laboratorio.util.parsers.jalisws.ImportadorEvtevexWS;
import evtevex.laboratorio.util.parsers.maricondi.ImportacaoMaricondi;
import evtevex.laboratorio.util.parsers.matrix.ImportacaoCriesp;
import evtevex.laboratorio.util.parsers.mercolabws.ImportacaoMercolabWS;
import evtevex.laboratorio.util.parsers.pardini.ImportacaoHPardini;
import evtevex.laboratorio.util.parsers.reacao.ImportacaoReacao;
import evtevex.laboratorio.util.parsers.rede.ImportacaoRede;
import evtevex.laboratorio.util.parsers.rede.ws.ImportacaoRedeWS;
import evtevex.laboratorio.util.parsers.saocamilo.ImportacaoSaoCamilo;
import evtevex.laboratorio.util.parsers.saomarcos.ImportacaoSaoMarcos;
import evtevex.laboratorio.util.parsers.sf.ImportacaoSFranco;
import evtevex.laboratorio.util.parsers.shift.ImportacaoShift;
import evtevex.laboratorio.util.parsers.softlab.ImportacaoSoftLab;
import evtevex.laboratorio.util.parsers.solucao.ImportacaoSolucao;
import evtevex.laboratorio.util.parsers.syslab.ImportacaoSyslab;
import evtevex.laboratorio.util.parsers.unilab.ImportacaoUnilab;

public class FabricaImportador
{

    /**
     * Every case uses new, so each call returns a fresh importer. codigoLabExterno is passed
     * through unchecked, so zero or a negative code reaches the constructor as is. The return type
     * is AbstractImportadorLabExterno, so every class named below must extend it; adding a
     * protocol means adding a case here and in getModuloAcesso.
     */
    public static AbstractImportadorLabExterno novoImportadorLabExterno(int codigoLabExterno, Protocolo protocolo)
    {
        switch (protocolo) {
            case HPardini:
                return new ImportacaoHPardini(codigoLabExterno);

            case Solucao:
                return new ImportacaoSolucao(codigoLabExterno);

            case SolucaoV2:
                // Fully qualified because ImportacaoSolucao is already imported from the solucao
                // package, and two types with one simple name cannot both be imported.
                return new evtevex.laboratorio.util.parsers.solucaov2.ImportacaoSolucao(codigoLabExterno);
            
            case Concent:
                return new ImportacaoConcent(codigoLabExterno);

            case Rede:
                return new ImportacaoRede(codigoLabExterno);
                
            case Reacao:
                return new ImportacaoReacao(codigoLabExterno);
                
            case SaoCamilo:
                return new ImportacaoSaoCamilo(codigoLabExterno);
                
            case DB:
            	return new ImportacaoDB(codigoLabExterno);
            
            case DBV2:
                // The db2 ImportacaoDB is named in full for the same reason: the imported
                // ImportacaoDB is the db package one used for DB.
                return new evtevex.laboratorio.util.parsers.db2.ImportacaoDB(codigoLabExterno);
                
            case Criesp:
            	return new ImportacaoCriesp(codigoLabExterno);
            
            case Maricondi:
            	return new ImportacaoMaricondi(codigoLabExterno);
            	          
            case Balague:
            	return new ImportacaoBalague(codigoLabExterno);
                
            case Unilab:
            	return new ImportacaoUnilab(codigoLabExterno);
               
            case Cerba:
            	return new ImportacaoCerba(codigoLabExterno);
                
            case Syslab:
            	return new ImportacaoSyslab(codigoLabExterno);
            	
            case SaoMarcos:
            	return new ImportacaoSaoMarcos(codigoLabExterno);
                
            case RedeWS:
            	return new ImportacaoRedeWS(codigoLabExterno);
                
            case INDLab:
            	return new ImportacaoIndlab(codigoLabExterno);
                
            case EvtevexWS:
            	// The class for EvtevexWS is ImportadorEvtevexWS from the jalisws package, and
            	// getModuloAcesso below reads its module from that same class.
            	return new ImportadorEvtevexWS(codigoLabExterno);
                
            case MercolabWS:
            	return new ImportacaoMercolabWS(codigoLabExterno);
                
            case Shift:
            	return new ImportacaoShift(codigoLabExterno);
            
            case SoftLab:
                return  new ImportacaoSoftLab(codigoLabExterno);
                
            case SergioFranco:
                return new ImportacaoSFranco(codigoLabExterno);
                
            // This class comes from the evtevex.ws package. The EvtevexWS case above uses the separate
            // jalisws package.
            case Evtevex:    
                return new ImportacaoEvtevex(codigoLabExterno);
                
            case Alvaro:
                return new ImportacaoAlvaro(codigoLabExterno);
                
            default:
                return null;
        }
    }

    /**
     * Verifica se o protocolo de importacao e o SaoMarcos.
     *
     * @return true para protocolo SaoMarcos
     */
    private static boolean protocoloSaoMarcos(Protocolo protocolo)
    {
        return protocolo == Protocolo.SaoMarcos;
    }

    /**
     * Only static methods are called, so asking for a module never constructs an importer or
     * touches codigoLabExterno. Apart from the SoftLab literal and the -1 default, the value is
     * whatever the protocol's class reports, widened to long if that method returns a narrower
     * type.
     */
    public static long getModuloAcesso(Protocolo protocolo)
    {
        switch (protocolo)
        {
	        case HPardini:
	            return ImportacaoHPardini.getModuloAcesso();
	
	        case Solucao:
	            return ImportacaoSolucao.getModuloAcesso();
	            
	        case SolucaoV2:
	            return evtevex.laboratorio.util.parsers.solucaov2.ImportacaoSolucao.getModuloAcesso();
	            
	        // Fully qualified, and taken from the evtevex package. novoImportadorLabExterno builds
	        // the Evtevex importer from evtevex.ws instead.
	        case Evtevex:
	            return evtevex.laboratorio.util.parsers.evtevex.ImportacaoEvtevex.getModuloAcesso();
	
	        case Rede:
	            return ImportacaoRede.getModuloAcesso();
	            
	        case Reacao:
	            return ImportacaoReacao.getModuloAcesso();
	            
	        case Concent:
	            return ImportacaoConcent.getModuloAcesso();
	            
	        case SaoCamilo:
	            return ImportacaoSaoCamilo.getModuloAcesso();
	            
            case DB:
            	return ImportacaoDB.getModuloAcesso();
            
            case DBV2:
                return evtevex.laboratorio.util.parsers.db2.ImportacaoDB.getModuloAcesso();
	            
            case Maricondi:
            	return ImportacaoMaricondi.getModuloAcesso();
            	
            case Criesp:
            	return ImportacaoCriesp.getModuloAcesso();
            
            case Balague:
            	return ImportacaoBalague.getModuloAcesso();
              
            case Unilab:
            	return ImportacaoUnilab.getModuloAcesso();
              
            case Cerba:
            	return ImportacaoCerba.getModuloAcesso();

            case Syslab:
            	return ImportacaoSyslab.getModuloAcesso();

            case SaoMarcos:
            	return ImportacaoSaoMarcos.getModuloAcesso();
              
            case RedeWS:
            	return ImportacaoRedeWS.getModuloAcesso();
                
            case INDLab:
            	return ImportacaoIndlab.getModuloAcesso();
                
            case EvtevexWS:
            	return ImportadorEvtevexWS.getModuloAcesso();
            	
            case MercolabWS:
            	return ImportacaoMercolabWS.getModuloAcesso();
                
            case Shift:
            	return ImportacaoShift.getModuloAcesso();
                
            case Alvaro:
                return ImportacaoAlvaro.getModuloAcesso();
                
            case SergioFranco:
                return ImportacaoSFranco.getModuloAcesso();

            case SoftLab:
                // SoftLab is the only case here that returns a literal instead of asking its
                // importer class. FabricaImportadorResultado asks ImportacaoResultadoSoftLab for
                // its module, so the two values are set in different places and are not tied to
                // each other.
                return 904000101L;
            default:
                // The int -1 widens to long; this is the value for any protocol without a case,
                // since every listed case returns the value its class reports.
                return -1;
        }
    }
}
