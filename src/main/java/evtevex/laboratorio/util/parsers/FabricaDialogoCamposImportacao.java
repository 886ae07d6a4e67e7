/*
 * Chooses which import-fields dialog to create for an external lab's Protocolo, by calling the
 * static novaInstancia of that protocol's dialog class. Each call passes on the same pai,
 * camposImportacao and examesDesmLabApoio it was given. The result is typed as
 * DialogoCamposImportacaoSelecionavel, so each novaInstancia named here must return that type. A
 * protocol with no case gives null, which the caller has to check. FabricaImportador and
 * FabricaImportadorResultado switch over the same Protocolo enum for the importers, so the case
 * lists of the three classes are kept side by side.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.laboratorio.util.parsers.alvaro.DialogoCamposImportacaoAlvaro;
import evtevex.laboratorio.util.parsers.balague.DialogoCamposImportacaoBalague;
import evtevex.laboratorio.util.parsers.cerba.DialogoCamposImportacaoCerba;
import evtevex.laboratorio.util.parsers.concent.DialogoCamposImportacaoConcent;
import evtevex.laboratorio.util.parsers.db.DialogoCamposImportacaoDB;
import evtevex.laboratorio.util.parsers.indlab.resultado.DialogoCamposImportacaoIndlab;
import evtevex.laboratorio.util.parsers.jalisws.DialogoCamposImportacaoEvtevexWS;
import evtevex.laboratorio.util.parsers.maricondi.DialogoCamposImportacaoMaricondi;
import evtevex.laboratorio.util.parsers.matrix.DialogoCamposImportacaoCriesp;
import evtevex.laboratorio.util.parsers.mercolabws.DialogoCamposImportacaoMercolabWS;
import evtevex.laboratorio.util.parsers.pardini.DialogoCamposImportacaoHPardini;
import evtevex.laboratorio.util.parsers.reacao.DialogoCamposImportacaoReacao;
import evtevex.laboratorio.util.parsers.rede.DialogoCamposImportacaoRede;
import evtevex.laboratorio.util.parsers.rede.ws.DialogoCamposImportacaoRedeWS;
import evtevex.laboratorio.util.parsers.saocamilo.DialogoCamposImportacaoSaoCamilo;
import evtevex.laboratorio.util.parsers.saomarcos.DialogoCamposImportacaoSaoMarcos;
import evtevex.laboratorio.util.parsers.sf.DialogoCamposImportacaoSFranco;
import evtevex.laboratorio.util.parsers.shift.DialogoCamposImportacaoShift;
import evtevex.laboratorio.util.parsers.softlab.resultado.DialogoCamposImportacaoSoftLab;
import evtevex.laboratorio.util.parsers.solucao.DialogoCamposImportacaoSolucao;
import evtevex.laboratorio.util.parsers.syslab.DialogoCamposImportacaoSyslab;
import evtevex.laboratorio.util.parsers.unilab.DialogoCamposImportacaoUnilab;

import java.util.ArrayList;

/**
 * Maps each Protocolo to the dialog that edits its import fields. Evtevex has an importer in
 * FabricaImportador but no case here, so it falls to the default branch and gets no dialog.
 */
public class FabricaDialogoCamposImportacao
{

    /**
     * Keeps no state: whatever the chosen novaInstancia returns goes straight back to the caller,
     * and nothing is stored between calls. None of the three arguments is checked or changed here,
     * so a null pai, camposImportacao or list reaches the dialog class as it came.
     */
    public static DialogoCamposImportacaoSelecionavel novoDialogoCamposImportacao(Object pai, Protocolo protocolo, Object camposImportacao, ArrayList<CamposImportacao> examesDesmLabApoio)
    {
        // A switch on an enum reference throws NullPointerException when protocolo is null, so a
        // null protocol fails here instead of reaching the default branch and returning null.
        switch (protocolo) {
            case HPardini:
                return DialogoCamposImportacaoHPardini.novaInstancia(pai, camposImportacao, examesDesmLabApoio);

            case Solucao:
                return DialogoCamposImportacaoSolucao.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Alvaro:
                return DialogoCamposImportacaoAlvaro.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            // Written fully qualified because DialogoCamposImportacaoSolucao is already imported
            // from the solucao package, and Java cannot import two types with the same simple
            // name. The solucaov2 class is the one that serves SolucaoV2.
            case SolucaoV2:
                return evtevex.laboratorio.util.parsers.solucaov2.DialogoCamposImportacaoSolucao.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Concent:
                return DialogoCamposImportacaoConcent.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            case SergioFranco:
                return DialogoCamposImportacaoSFranco.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Rede:
                return DialogoCamposImportacaoRede.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            case Reacao:
                return DialogoCamposImportacaoReacao.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case SaoCamilo:
                return DialogoCamposImportacaoSaoCamilo.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case DB:
            	return DialogoCamposImportacaoDB.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            	
            // Named in full for the same reason as SolucaoV2: the imported
            // DialogoCamposImportacaoDB is the db package one, so the db2 class used for DBV2
            // cannot also be imported.
            case DBV2:
                return evtevex.laboratorio.util.parsers.db2.DialogoCamposImportacaoDB.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            // The Criesp dialog class is taken from the matrix package, where the Criesp importer
            // and result importer also come from.
            case Criesp:
            	return DialogoCamposImportacaoCriesp.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            // INDLab takes its dialog from indlab.resultado, while FabricaImportador builds the
            // INDLab importer from the indlab package itself.
            case INDLab:
            	return DialogoCamposImportacaoIndlab.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Maricondi:
            	return DialogoCamposImportacaoMaricondi.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Balague:
            	return DialogoCamposImportacaoBalague.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                           
            case Unilab:
            	return DialogoCamposImportacaoUnilab.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Cerba:
            	return DialogoCamposImportacaoCerba.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case Syslab:
            	return DialogoCamposImportacaoSyslab.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            case SaoMarcos:
            	return DialogoCamposImportacaoSaoMarcos.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            case RedeWS:
            	return DialogoCamposImportacaoRedeWS.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            	
            // EvtevexWS gets its dialog from the jalisws package, the same package its importer
            // and result importer come from in the other two factories.
            case EvtevexWS:
            	return DialogoCamposImportacaoEvtevexWS.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            	
            case MercolabWS:
            	return DialogoCamposImportacaoMercolabWS.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            case Shift:
                return DialogoCamposImportacaoShift.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
            
            case SoftLab:
                return  DialogoCamposImportacaoSoftLab.novaInstancia(pai, camposImportacao, examesDesmLabApoio);
                
            // Reached by Evtevex and by any enum value that has no case above. Adding a protocol
            // means adding a case here as well as in the importer factories.
            default:
                return null;
        }

    }
}
