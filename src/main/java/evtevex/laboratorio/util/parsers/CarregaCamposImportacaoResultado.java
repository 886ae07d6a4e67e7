/*
 * Picks, for a result-import protocol, the per-laboratory helper that builds its CamposImportacao
 * and returns that helper's result unchanged. There are two entry points with the same parameters:
 * one for automatic loading and one for plain field loading. Each branch forwards only the
 * arguments its helper's signature accepts, and any SQLException from the helper reaches the
 * caller. The two methods cover different sets of protocols, and a protocol without a branch
 * yields null rather than an error. No state is kept between calls.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.laboratorio.util.parsers.alvaro.resultado.CamposRelacionamentoAlvaroUtil;
import evtevex.laboratorio.util.parsers.balague.CamposRelacionamentoBalagueUtil;
import evtevex.laboratorio.util.parsers.db2.CamposRelacionamentoDBUtil;
import evtevex.laboratorio.util.parsers.indlab.resultado.CamposRelacionamentoIndlabUtil;
import evtevex.laboratorio.util.parsers.maricondi.CamposRelacionamentoMaricondiUtil;
import evtevex.laboratorio.util.parsers.matrix.CamposRelacionamentoCriespUtil;
import evtevex.laboratorio.util.parsers.mercolabws.resultado.CamposRelacionamentoMercolabUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.reacao.CamposRelacionamentoReacaoUtil;
import evtevex.laboratorio.util.parsers.rede.CamposRelacionamentoRedeUtil;
import evtevex.laboratorio.util.parsers.rede.ws.CamposRelacionamentoRedeWSUtil;
import evtevex.laboratorio.util.parsers.saomarcos.CamposRelacionamentoSaoMarcosUtil;
import evtevex.laboratorio.util.parsers.sf.resultado.CamposRelacionamentoSFrancoUtil;
import evtevex.laboratorio.util.parsers.shift.CamposRelacionamentoShiftUtil;
import evtevex.laboratorio.util.parsers.softlab.resultado.CamposRelacionamentoSoftLabUtil;
import evtevex.laboratorio.util.parsers.solucao.resultado.CamposRelacionamentoSolucaoUtil;
import evtevex.laboratorio.util.parsers.syslab.resultado.CamposRelacionamentoSyslabUtil;
import evtevex.laboratorio.util.parsers.unilab.resultado.CamposRelacionamentoUnilabUtil;

import java.sql.SQLException;

/**
 * Holds only static dispatch; several protocols share one helper, so changing a helper changes
 * every protocol routed to it.
 */
public class CarregaCamposImportacaoResultado {

    /**
     * Because this is a switch on an enum, a null protocolo throws NullPointerException before any
     * branch runs, whereas carregarCampos below returns null for it. The argument lists differ by
     * helper: some drop the XML, some drop the external exam code, and one drops both the XML and
     * codigoExame.
     */
    public static CamposImportacao carregarCamposAutomaticamente(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno,
                                                                 String codigoExame, Integer codigoMaterialPai) throws SQLException {
        switch (protocolo) {
            case HPardini:
                return CamposRelacionamentoHPardiniUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case Solucao:
                return CamposRelacionamentoSolucaoUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case SolucaoV2:
                // Fully qualified because the import already binds the simple name
                // CamposRelacionamentoSolucaoUtil to the solucao.resultado helper. Unlike that
                // helper, this one also receives the XML.
                return evtevex.laboratorio.util.parsers.solucaov2.CamposRelacionamentoSolucaoUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Alvaro:
                return CamposRelacionamentoAlvaroUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Concent:
                // Same call as the branch above; five branches in this switch reach this helper
                // with identical arguments, so they cannot be handled differently without changing
                // the helper or the routing.
                return CamposRelacionamentoAlvaroUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case SergioFranco:
                // This helper gets the XML but no external exam code, as do four other branches,
                // so codExameLabExterno is ignored on these paths.
                return CamposRelacionamentoSFrancoUtil.carregarCamposAutomaticamente(codigoLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Rede:
                return CamposRelacionamentoRedeUtil.carregarCamposAutomaticamente(codigoLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Reacao:
                return CamposRelacionamentoReacaoUtil.carregarCamposAutomaticamente(codigoLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case DB:
                // DB shares the helper of the first XML-aware branch, while DBV2 below uses the
                // db2 package helper, which one later branch also reuses.
                return CamposRelacionamentoAlvaroUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case DBV2:
                return CamposRelacionamentoDBUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case SaoCamilo:
                return CamposRelacionamentoAlvaroUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Criesp:
                return CamposRelacionamentoCriespUtil.carregarCamposAutomaticamente(codigoLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Balague:
                return CamposRelacionamentoBalagueUtil.carregarCamposAutomaticamente(codigoLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Maricondi:
                // Passes codExameLabExterno but no XML, the same four-argument pattern used by
                // five other branches.
                return CamposRelacionamentoMaricondiUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case Unilab:
                return CamposRelacionamentoUnilabUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Cerba:
                return CamposRelacionamentoDBUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case Syslab:
                return CamposRelacionamentoSyslabUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case SaoMarcos:
                return CamposRelacionamentoSaoMarcosUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case RedeWS:
                return CamposRelacionamentoRedeWSUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case INDLab:
                return CamposRelacionamentoIndlabUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case EvtevexWS:
                return CamposRelacionamentoAlvaroUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExame, codigoMaterialPai);
            case MercolabWS:
                return CamposRelacionamentoMercolabUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case Shift:
                return CamposRelacionamentoShiftUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoExame, codigoMaterialPai);
            case SoftLab:
                // The only three-argument call: codigoExame is not forwarded, so this helper
                // receives just the lab code, the external exam code and the parent material.
                return CamposRelacionamentoSoftLabUtil.carregarCamposAutomaticamente(codigoLabExterno, codExameLabExterno, codigoMaterialPai);
            default:
                // Any protocol without a case above returns null instead of throwing, so an
                // unhandled protocol only shows up where the result is used.
                return null;
        }
    }

    /**
     * Eleven protocols have a branch here, fewer than in carregarCamposAutomaticamente. All others
     * return null, and so does a null protocolo, since == comparisons never dereference it.
     * codigoExamePai takes the position that the other method uses for codigoExame.
     */
    public static CamposImportacao carregarCampos(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, String codigoExamePai,
                                                  Integer codigoMaterialPai) throws SQLException {
        if (protocolo == Protocolo.HPardini) {
            // This branch, the next one and the Maricondi one pass neither the lab code nor the
            // XML, only the external exam code, the parent exam and the parent material.
            return CamposRelacionamentoHPardiniUtil.carregarCampos(codExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Solucao) {
            return CamposRelacionamentoSolucaoUtil.carregarCampos(codExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.SolucaoV2) {
            return evtevex.laboratorio.util.parsers.solucaov2.CamposRelacionamentoSolucaoUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Alvaro) {
            return CamposRelacionamentoAlvaroUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Concent) {
            return CamposRelacionamentoAlvaroUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Maricondi) {
            return CamposRelacionamentoMaricondiUtil.carregarCampos(codExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Unilab) {
            return CamposRelacionamentoUnilabUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.Syslab) {
            return CamposRelacionamentoSyslabUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.SaoMarcos) {
            return CamposRelacionamentoSaoMarcosUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.RedeWS) {
            return CamposRelacionamentoRedeWSUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else if (protocolo == Protocolo.EvtevexWS) {
            // Routed to the same helper as two earlier branches, matching how the automatic method
            // handles this protocol.
            return CamposRelacionamentoAlvaroUtil.carregarCampos(codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoExamePai, codigoMaterialPai);
        } else {
            return null;
        }
    }

}
