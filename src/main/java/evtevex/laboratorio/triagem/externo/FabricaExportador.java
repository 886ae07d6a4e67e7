/*
 * Maps a Protocolo value to a per-laboratory object for five roles: exporter, label reprinter,
 * report reprinter, and plain and web additional-data providers. Every method is static, holds no
 * state and builds a new object on each non-null return, so callers never share instances. The
 * switch-based methods return null for protocols they do not list and throw NullPointerException
 * when protocolo is null. The if-based reprint methods accept null instead. Callers must therefore
 * null-check the exporter and additional-data results before use.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisConcent;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisDB;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisHPardini;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisEvtevexWS;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisSM;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisSaoCamilo;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisSolucao;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaBalague;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaConcent;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaCriesp;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaDB;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaHPardini;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaEvtevexWS;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaReacao;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaRede;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaSaoCamilo;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaSoftLab;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaSolucao;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaUnilab;
import evtevex.laboratorio.triagem.externo.exportadores.ReimprimirRelatorioEtiquetaLabApoio;
import evtevex.laboratorio.triagem.externo.exportadores.ReimprimirRelatorioEtiquetaRede;
import evtevex.laboratorio.triagem.externo.exportadores.cerba.DadosAdicionaisCerba;
import evtevex.laboratorio.triagem.externo.exportadores.cerba.ExportacaoParaCerba;
import evtevex.laboratorio.triagem.externo.exportadores.indlab.ExportacaoParaIndLab;
import evtevex.laboratorio.triagem.externo.exportadores.maricondi.ExportacaoParaMaricondi;
import evtevex.laboratorio.triagem.externo.exportadores.mercolab.DadosAdicionaisMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.redews.ExportacaoParaRedeWS;
import evtevex.laboratorio.triagem.externo.exportadores.saoMarcos.ExportacaoSaoMarcos;
import evtevex.laboratorio.triagem.externo.exportadores.sf.DadosAdicionaisSFranco;
import evtevex.laboratorio.triagem.externo.exportadores.sf.ExportacaoParaSFranco;
import evtevex.laboratorio.triagem.externo.exportadores.shift.ExportacaoParaShift;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.DadosAdicionaisSoftLab;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebCerba;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebConcent;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebDB;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebDBv2;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebHPardini;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebEvtevexWS;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSFranco;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSM;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSaoCamilo;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSoftlab;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSolucao;
import evtevex.laboratorio.triagem.externo.exportadores.web.DadosAdicionaisWebSolucaoV2;
import evtevex.laboratorio.triagem.externo.exportadores.ws.ExportacaoParaEvtevex;
import evtevex.laboratorio.triagem.externo.exportadores.ws.ReimprimirRelatorioEtiquetaEvtevex;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.syslab.ExportacaoParaSyslab;

/**
 * Has only static methods and no fields. The implicit public constructor still exists, but an
 * instance offers nothing.
 */
public class FabricaExportador
{
    /**
     * Returns a fresh Exportador for 25 listed protocols. A null protocolo throws
     * NullPointerException at the switch before any case is tried.
     */
    public static Exportador novoExportador(final Protocolo protocolo)
    {
      switch (protocolo)
      {
        case HPardini:
             return new ExportacaoParaHPardini();
        case Solucao :

              return new ExportacaoParaSolucao();
        case SolucaoV2:
              // Written fully qualified because the simple name ExportacaoParaSolucao is already
              // imported from the exportadores package. The solucaov2 class shares that name, so
              // its package must be spelled out.
              return new evtevex.laboratorio.triagem.externo.exportadores.solucaov2.ExportacaoParaSolucao();
        case Evtevex:
             return new ExportacaoParaEvtevex();
        case Alvaro:
              return new ExportacaoParaAlvaro();
        case Concent:
              return new ExportacaoParaConcent();
        case SaoCamilo:
              return new ExportacaoParaSaoCamilo();
        case DB:
              return new ExportacaoParaDB();
        case DBV2:
              // Same reasoning as SolucaoV2: ExportacaoParaDB is already bound by import, so the
              // db2 class needs its full name.
              return new evtevex.laboratorio.triagem.externo.exportadores.db2.ExportacaoParaDB();
        case SergioFranco:
            return new ExportacaoParaSFranco();
        case Reacao:
            return new ExportacaoParaReacao();
        case Rede:
              return new ExportacaoParaRede();
        case Maricondi:
              return new ExportacaoParaMaricondi();
        case Criesp:
              return new ExportacaoParaCriesp();
        case Balague:
              return new ExportacaoParaBalague();
        case Unilab:
              return new ExportacaoParaUnilab();
        case Cerba:
              return new ExportacaoParaCerba();
        case Syslab:
              // Syslab's exporter comes from evtevex.laboratorio.util.parsers.syslab, outside the
              // exportadores packages, yet it is still returned as an Exportador.
              return new ExportacaoParaSyslab();
        case SaoMarcos:
            return new ExportacaoSaoMarcos();
        case RedeWS:
            return new ExportacaoParaRedeWS();
        case INDLab:
            return new ExportacaoParaIndLab();
        case EvtevexWS:
            return new ExportacaoParaEvtevexWS();
        case MercolabWS:
            return new ExportacaoParaMercolab();
        case Shift:
            return new ExportacaoParaShift();
        case SoftLab:
            return new ExportacaoParaSoftLab();
        // The empty default only exits the switch, so every unlisted constant reaches the final
        // return.
        default:
      }
      // protocolo sem exportador
      return null;
    }
    
    /**
     * Never returns null. Evtevex and Rede get their own classes, and every other protocol falls to
     * ReimprimirRelatorioEtiquetaLabApoio. That includes RedeWS, which is a separate constant, and
     * a null protocolo.
     */
    public static ReimpressaoRelatorioEtiqueta novoReimprimirEtiqueta(final Protocolo protocolo)
    {
    	// Uses == on enum constants, which compares identity and never calls a method on
    	// protocolo; that is why null is tolerated here but not in the switch methods.
    	if (protocolo == Protocolo.Evtevex)
    		return new ReimprimirRelatorioEtiquetaEvtevex();
		else if (protocolo == Protocolo.Rede)
			return new ReimprimirRelatorioEtiquetaRede();
		else
		return new ReimprimirRelatorioEtiquetaLabApoio();
    }
    
	/**
	 * Only Evtevex has a report reprinter; every other protocol, including null, yields null.
	 */
	public static ReimpressaoRelatorioEtiqueta novoReimprimirRelatorio(final Protocolo protocolo) {
		// This is the same class novoReimprimirEtiqueta returns for Evtevex, so for that protocol
		// both methods build separate objects of one type.
		if (protocolo == Protocolo.Evtevex)
			return new ReimprimirRelatorioEtiquetaEvtevex();
		else
			return null;
	}

    /**
     * Covers fewer protocols than novoExportador. Evtevex, Reacao, Rede, Maricondi, Criesp, Balague,
     * Unilab, Syslab, RedeWS, INDLab and Shift have an exporter but get null here.
     */
    public static DadosAdicionais novoDadosAdicionais(final Protocolo protocolo)
    {
      // Switching on a null protocolo throws NullPointerException, so unlike the reprint methods
      // this needs a non-null argument.
      switch (protocolo)
      {
        case HPardini:
             return new DadosAdicionaisHPardini();
        case Solucao :
              return new DadosAdicionaisSolucao();
        case SolucaoV2:
            	// Fully qualified because DadosAdicionaisSolucao is already imported from
            	// exportadores; the db2 DadosAdicionaisDB below is qualified for the same reason.
            	return new evtevex.laboratorio.triagem.externo.exportadores.solucaov2.DadosAdicionaisSolucao();
        case Alvaro:
              return new DadosAdicionaisAlvaro();
        case Concent:
              return new DadosAdicionaisConcent();
        case SaoCamilo:
              return new DadosAdicionaisSaoCamilo();
        case DB:
              return new DadosAdicionaisDB();
        case DBV2:
              return new evtevex.laboratorio.triagem.externo.exportadores.db2.DadosAdicionaisDB();
        case SergioFranco:
              return new DadosAdicionaisSFranco();
        case Cerba:
              return new DadosAdicionaisCerba();
        case SaoMarcos:
              return new DadosAdicionaisSM();
        case EvtevexWS:
              return new DadosAdicionaisEvtevexWS();
        case MercolabWS:
              // MercolabWS maps here to DadosAdicionaisMercolab from the mercolab package, while
              // novoExportador maps it to ExportacaoParaMercolab from exportadores.
              return new DadosAdicionaisMercolab();
        case SoftLab:
            return new DadosAdicionaisSoftLab();
        default:
      }
      return null;
    }
    
    /**
     * Lists the same 14 protocols as novoDadosAdicionais, each mapped to its web counterpart, so a
     * protocol currently gets both kinds or neither. Adding a case to only one switch would break
     * that pairing. A null protocolo throws NullPointerException at the switch.
     */
    public static DadosAdicionaisWeb novoDadosAdicionaisWeb(final Protocolo protocolo)
    {
	      switch (protocolo)
	      {
	        case HPardini:
	             return new DadosAdicionaisWebHPardini();
	        case Solucao :
	              return new DadosAdicionaisWebSolucao();
	        case SolucaoV2:
          	// SolucaoV2 and DBV2 have distinctly named web classes, so no fully qualified names
          	// are needed here.
          	return new DadosAdicionaisWebSolucaoV2();
	        case Alvaro:
	              return new DadosAdicionaisWebAlvaro();
	        case Concent:
	              return new DadosAdicionaisWebConcent();
	        case SaoCamilo:
	              return new DadosAdicionaisWebSaoCamilo();
	        case DB:
	              return new DadosAdicionaisWebDB();
	        case DBV2:
	              return new DadosAdicionaisWebDBv2();
	        case SergioFranco:
	              return new DadosAdicionaisWebSFranco();
	        case Cerba:    
	              return new DadosAdicionaisWebCerba();
	        case SaoMarcos:
            return new DadosAdicionaisWebSM();
	        case EvtevexWS:
	              return new DadosAdicionaisWebEvtevexWS();
	        case MercolabWS:
              return new DadosAdicionaisWebMercolab();
	        case SoftLab:
              return new DadosAdicionaisWebSoftlab();
	        default:
	      }
	      // Reached by every unlisted protocol. For example, Evtevex and Rede have an exporter and
	      // a label reprinter but get null here.
	      return null;
    }
}
