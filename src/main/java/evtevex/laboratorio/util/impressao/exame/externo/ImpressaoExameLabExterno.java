/*
 * Maps each supported external-lab protocol to one exam-label printer, built once per enum
 * constant from ImpressaoExameFactory, and lets callers look that printer up by protocol code. The
 * constructor pairs each Protocolo with its printer. imprimir forwards every argument to that
 * printer when the ImpressaoVO still holds exams, and otherwise returns an empty result. The two
 * criar methods scan the constants and return the stored printer whose protocol code matches,
 * ignoring case, or throw ImpressaoException when none matches.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExame;
import evtevex.laboratorio.util.impressao.exame.ImpressaoExameFactory;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public enum ImpressaoExameLabExterno {

    Pardini(Protocolo.HPardini),
    DiagnosticoBrasil(Protocolo.DBV2),
    Alvaro(Protocolo.Alvaro),
    SaoMarcos(Protocolo.SaoMarcos),
    RedeWs(Protocolo.RedeWS),
    INDLab(Protocolo.INDLab),
    EvtevexWS(Protocolo.EvtevexWS),
    MercolabWS(Protocolo.MercolabWS),
    Maricondi(Protocolo.Maricondi),
    Shift(Protocolo.Shift),
    SoftLab(Protocolo.SoftLab)
    ;
    
    /**
     * Created once per constant during enum initialization, so every imprimir call and every criar
     * lookup for a protocol reuses this same object.
     */
    private final ImpressaoExame impressao;
    private final Protocolo protocolo;
    
    private ImpressaoExameLabExterno(Protocolo protocolo){
        this.impressao = ImpressaoExameFactory.criar(protocolo);
        this.protocolo = protocolo;
    }   
    
    /**
     * Works as a guard in front of the protocol's printer: the printer only runs when there is
     * something to print.
     */
    public RetornoImpressaoEtiquetas imprimir(boolean isColetaWeb, ImpressaoVO dados, Statement st, 
        int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean agruparGuiasInterface, 
        String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, 
        String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
        boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, 
        boolean agruparEtqPorQtde, String tipoExportacaoInterface, boolean tuboPrimario,
        boolean utilizarCapacidadeTuboPrimario, ImpressorasLabExterno impressoras, String tipoIntegracao,
        String tamanhoNomeImpressora, String[] impressorasLocais, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
        Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, 
        int casasPrecoExame, RoundingMode arredondamentoPrecoExame, Statement stEstorno, boolean isApoioWeb, 
        boolean isImpressaoAutomatica) throws ImpressaoException {
        
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        
        if (dados.possuiExames()){
            // The trailing null fills the printer's last parameter, which this method never
            // supplies; every other argument is passed through unchanged and in the same order.
            return impressao.imprimir(isColetaWeb, dados, st, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, 
                agruparGuiasInterface, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, 
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, 
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface, 
                tuboPrimario, utilizarCapacidadeTuboPrimario, impressoras, tipoIntegracao, tamanhoNomeImpressora, 
                impressorasLocais, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, casasPrecoExame, 
                arredondamentoPrecoExame, stEstorno, isApoioWeb, isImpressaoAutomatica, null);
        } else {
            // With no exams the printer is skipped and the result carries an empty, non-null exam
            // list rather than no list at all.
            retorno.setExames(new ArrayList<>());
        }
        
        return retorno;
    }
    
    /**
     * Linear scan over all constants comparing Protocolo.getCodigo case-insensitively; the first
     * match wins, so two constants sharing a code would leave the later one unreachable here.
     * Example: a code of "hpardini" would still match Pardini if its protocol code were
     * "HPardini".
     */
    public static ImpressaoExame criar(Protocolo protocolo) throws ImpressaoException{
        for (ImpressaoExameLabExterno impressao : ImpressaoExameLabExterno.values()){
            if (impressao.protocolo.getCodigo().equalsIgnoreCase(protocolo.getCodigo())){
                return impressao.impressao;
            }
        }
        throw new ImpressaoException("Protocolo não encontrado.");
    }
    
    /**
     * Same lookup as the single-argument overload; isAgendamento is not read, so both overloads
     * return the same printer for the same protocol.
     */
    public static ImpressaoExame criar(Protocolo protocolo, Boolean isAgendamento) throws ImpressaoException{
        for (ImpressaoExameLabExterno impressao : ImpressaoExameLabExterno.values()){
            if (impressao.protocolo.getCodigo().equalsIgnoreCase(protocolo.getCodigo())){
                return impressao.impressao;
            }
        }
        throw new ImpressaoException("Protocolo não encontrado.");
    }
    
}
