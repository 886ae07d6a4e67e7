/*
 * Builds the importer for results coming back from an external lab, and reports each protocol's
 * access module number, in the same shape as FabricaImportador. Most protocols are built from
 * codigoLabExterno alone. DBV2 first loads the lab record for Variaveis.filialPadrao and reads its
 * configuration to choose between a web-service importer and a plain one, and Criesp also receives
 * its own protocol value. getModuloAcesso makes only static calls and returns -1 when there is no
 * case. A null protocolo makes either switch throw NullPointerException.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoResultadoAlvaro;
import evtevex.laboratorio.util.parsers.balague.ImportacaoResultadoBalague;
import evtevex.laboratorio.util.parsers.cerba.ImportacaoResultadoCerba;
import evtevex.laboratorio.util.parsers.concent.ImportacaoResultadoConcent;
import evtevex.laboratorio.util.parsers.db.ImportacaoResultadoDB;
import evtevex.laboratorio.util.parsers.db2.ImportacaoResultadoDBWS;
import evtevex.laboratorio.util.parsers.indlab.ImportacaoResultadoIndLab;
import evtevex.laboratorio.util.parsers.evtevex.ws.ImportacaoResultadoEvtevex;
import evtevex.laboratorio.util.parsers.jalisws.ImportacaoResultadoEvtevexWS;
import evtevex.laboratorio.util.parsers.matrix.ImportacaoResultadoMaricondi;
import evtevex.laboratorio.util.parsers.matrix.ImportacaoResultadoCriesp;
import evtevex.laboratorio.util.parsers.mercolabws.ImportacaoResultadoMercolab;
import evtevex.laboratorio.util.parsers.pardini.ImportacaoResultadoHPardini;
import evtevex.laboratorio.util.parsers.reacao.ImportacaoResultadoReacao;
import evtevex.laboratorio.util.parsers.rede.ImportacaoResultadoRede;
import evtevex.laboratorio.util.parsers.rede.ws.ImportacaoResultadoRedeWS;
import evtevex.laboratorio.util.parsers.saocamilo.ImportacaoResultadoSaoCamilo;
import evtevex.laboratorio.util.parsers.saomarcos.ImportacaoResultadoSaoMarcos;
import evtevex.laboratorio.util.parsers.sf.ImportacaoResultadoSFranco;
import evtevex.laboratorio.util.parsers.shift.ImportacaoResultadoShift;
import evtevex.laboratorio.util.parsers.softlab.resultado.ImportacaoResultadoSoftLab;
import evtevex.laboratorio.util.parsers.solucao.ImportacaoResultadoSolucao;
import evtevex.laboratorio.util.parsers.syslab.resultado.ImportacaoResultadoSyslab;
import evtevex.laboratorio.util.parsers.unilab.resultado.ImportacaoResultadoUnilab;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class FabricaImportadorResultado
{
    /**
     * Every case that returns an object creates it with new. DBV2 is the only case that reads
     * stored data; all the others depend only on protocolo and the code passed in. The return type
     * is AbstractImportadorResultadoLabExterno, so each class built below must extend it.
     */
    public static AbstractImportadorResultadoLabExterno novoImportadorResultadoLabExterno(int codigoLabExterno, Protocolo protocolo)
    {
        switch (protocolo) {
            case HPardini:
                return new ImportacaoResultadoHPardini(codigoLabExterno);

            case Solucao:
                return new ImportacaoResultadoSolucao(codigoLabExterno);

            case SolucaoV2:
                // Fully qualified because ImportacaoResultadoSolucao is already imported from the
                // solucao package for the Solucao case.
                return new evtevex.laboratorio.util.parsers.solucaov2.ImportacaoResultadoSolucao(codigoLabExterno);
            
            case Alvaro:
                return new ImportacaoResultadoAlvaro(codigoLabExterno);
            
            case Concent: 
                return new ImportacaoResultadoConcent(codigoLabExterno);
                
            case DB:
            	return new ImportacaoResultadoDB(codigoLabExterno);
            	
            case DBV2:
            {
                // Looks up the lab by its code turned into a String, together with
                // Variaveis.filialPadrao. This means the importer chosen for DBV2 depends on the
                // lab's configuration at the time of the call, not only on the protocol.
                LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), Variaveis.filialPadrao);
                // Turns the enviarLoteWebservice setting into a flag. A missing lab, or a value
                // for which Funcoes.textoVazio is true, gives false; otherwise Boolean.valueOf
                // gives true only for the text true in any letter case. For example "TRUE" selects
                // the web-service importer, while "sim" or "1" give false. The lab == null test
                // comes first and || stops there, so lab.configuracao is never read when the
                // lookup found nothing.
                Boolean enviarUsandoWS = (lab == null || Funcoes.textoVazio(StringUtil.getValor(lab.configuracao, "enviarLoteWebservice"))) ? 
                                         false :  Boolean.valueOf(StringUtil.getValor(lab.configuracao, "enviarLoteWebservice"));
                // enviarUsandoWS is never null, because both branches of the conditional yield a
                // value, so unboxing it here cannot fail. On the web-service path lab is non-null,
                // because a null lab always yields false, and ImportacaoResultadoDBWS receives
                // that loaded record along with the code.
                if (enviarUsandoWS) 
                    return new ImportacaoResultadoDBWS(codigoLabExterno, lab);
                else 
                    return new evtevex.laboratorio.util.parsers.db2.ImportacaoResultadoDB(codigoLabExterno);
            }
            case SaoCamilo:
            	return new ImportacaoResultadoSaoCamilo(codigoLabExterno);
                       
            case Evtevex:
                // This ImportacaoResultadoEvtevex is imported from the evtevex.ws package,
                // matching the package FabricaImportador uses to build the Evtevex importer.
                return new ImportacaoResultadoEvtevex(codigoLabExterno);

            case SergioFranco:
                return new ImportacaoResultadoSFranco(codigoLabExterno);

            case Rede:
                return new ImportacaoResultadoRede(codigoLabExterno);
                
            case Reacao:
                return new ImportacaoResultadoReacao(codigoLabExterno);
                
            case Maricondi:
            	// The Maricondi result importer is imported from the matrix package, like Criesp,
            	// while the Maricondi importer and dialog come from the maricondi package.
            	return new ImportacaoResultadoMaricondi(codigoLabExterno);
                
            case Criesp:
            	// Criesp is the only case here whose constructor gets the protocol value as well
            	// as the code.
            	return new ImportacaoResultadoCriesp(codigoLabExterno, Protocolo.Criesp);
 
            case Balague:
            	return new ImportacaoResultadoBalague(codigoLabExterno);
                 
            case Unilab:
            	return new ImportacaoResultadoUnilab(codigoLabExterno);
                 
            case Cerba:
            	return new ImportacaoResultadoCerba(codigoLabExterno);
                 
            case Syslab:
            	return new ImportacaoResultadoSyslab(codigoLabExterno);

            case SaoMarcos:
            	return new ImportacaoResultadoSaoMarcos(codigoLabExterno);
                 
            case RedeWS:
            	return new ImportacaoResultadoRedeWS(codigoLabExterno);
                
            case INDLab:
            	return new ImportacaoResultadoIndLab(codigoLabExterno);
                
            case EvtevexWS:
            	return new ImportacaoResultadoEvtevexWS(codigoLabExterno);
            
            case MercolabWS:
            	return new ImportacaoResultadoMercolab(codigoLabExterno);
                
            case Shift:
            	return new ImportacaoResultadoShift(codigoLabExterno);
            
            case SoftLab:
                return new ImportacaoResultadoSoftLab(codigoLabExterno);
            
            default:
                return null;
        }
    }

    /**
     * Makes only static calls and loads no lab. Because of that, DBV2 always reports the module of
     * the plain db2 ImportacaoResultadoDB, whatever enviarLoteWebservice says. INDLab and
     * EvtevexWS have result importers in novoImportadorResultadoLabExterno but no case here, so
     * for them this method returns -1.
     */
    public static long getModuloAcesso(Protocolo protocolo)
    {
        switch (protocolo) {
            case HPardini:
                return ImportacaoResultadoHPardini.getModuloAcesso();

            case Solucao:
                return ImportacaoResultadoSolucao.getModuloAcesso();

            case SolucaoV2:
                return evtevex.laboratorio.util.parsers.solucaov2.ImportacaoResultadoSolucao.getModuloAcesso();
            case Alvaro:
                return ImportacaoResultadoAlvaro.getModuloAcesso();
                
            case Concent:
                return ImportacaoResultadoConcent.getModuloAcesso();
                
            case DB:
            	return ImportacaoResultadoDB.getModuloAcesso();

            case DBV2:
                return evtevex.laboratorio.util.parsers.db2.ImportacaoResultadoDB.getModuloAcesso();
            case Evtevex:
                return ImportacaoResultadoEvtevex.getModuloAcesso();

            case SaoCamilo:
                return ImportacaoResultadoSaoCamilo.getModuloAcesso();
                
            case SergioFranco:
                return ImportacaoResultadoSFranco.getModuloAcesso();

            case Rede:
                return ImportacaoResultadoRede.getModuloAcesso();

            case Reacao:
                return ImportacaoResultadoReacao.getModuloAcesso();
            case Maricondi:
            	return ImportacaoResultadoMaricondi.getModuloAcesso();
            case Criesp:
            	return ImportacaoResultadoCriesp.getModuloAcesso();
            case Balague:
            	return ImportacaoResultadoBalague.getModuloAcesso();
            case Unilab:
            	return ImportacaoResultadoUnilab.getModuloAcesso();
            case Cerba:
            	return ImportacaoResultadoCerba.getModuloAcesso();
            case Syslab:
            	return ImportacaoResultadoSyslab.getModuloAcesso();
            case SaoMarcos:
            	return ImportacaoResultadoSaoMarcos.getModuloAcesso();
            case RedeWS:
            	return ImportacaoResultadoRedeWS.getModuloAcesso();
                
            case MercolabWS:
            	return ImportacaoResultadoMercolab.getModuloAcesso();
            case Shift:
            	return ImportacaoResultadoShift.getModuloAcesso();
                
            case SoftLab:
                return ImportacaoResultadoSoftLab.getModuloAcesso();
                
            default:
                return -1;
        }
    }
}
