/*
 * Keeps one ready-built ImpressaoExame for each supported external-lab Protocolo and hands it out
 * by protocol. When the class is first used, the static field is filled by criarImpressao, which
 * calls one builder per protocol and stores the result under that protocol's code. Each builder
 * creates its own DAOs, list handlers, lot objects and exporters, so no two printers share a
 * dependency instance. After loading, criar only looks up the map. Every caller asking for the
 * same protocol gets the same printer object, so any state that printer keeps is shared between
 * callers.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.db2.ExportacaoParaDB;
import evtevex.laboratorio.triagem.externo.exportadores.maricondi.ExportacaoParaMaricondi;
import evtevex.laboratorio.triagem.externo.exportadores.saoMarcos.ExportacaoSaoMarcos;
import evtevex.laboratorio.util.impressao.exame.externo.alvaro.ImpressaoAlvaro;
import evtevex.laboratorio.util.impressao.exame.externo.alvaro.LoteAlvaro;
import evtevex.laboratorio.util.impressao.exame.externo.alvaro.LoteAlvaroDao;
import evtevex.laboratorio.util.impressao.exame.externo.db.ImpressaoDiagnosticoBrasil;
import evtevex.laboratorio.util.impressao.exame.externo.db.ImpressaoDiagnosticoBrasilDao;
import evtevex.laboratorio.util.impressao.exame.externo.db.LoteDB;
import evtevex.laboratorio.util.impressao.exame.externo.db.LoteDBDao;
import evtevex.laboratorio.util.impressao.exame.externo.indlab.ImpressaoIndLab;
import evtevex.laboratorio.util.impressao.exame.externo.jalisws.ImpressaoEvtevexWS;
import evtevex.laboratorio.util.impressao.exame.externo.jalisws.LoteEvtevexWS;
import evtevex.laboratorio.util.impressao.exame.externo.jalisws.LoteEvtevexWSDao;
import evtevex.laboratorio.util.impressao.exame.externo.maricondi.ImpressaoMaricondi;
import evtevex.laboratorio.util.impressao.exame.externo.maricondi.ImpressaoMaricondiDao;
import evtevex.laboratorio.util.impressao.exame.externo.maricondi.LoteMaricondi;
import evtevex.laboratorio.util.impressao.exame.externo.mercolab.ImpressaoMercolab;
import evtevex.laboratorio.util.impressao.exame.externo.mercolab.ImpressaoMercolabDao;
import evtevex.laboratorio.util.impressao.exame.externo.mercolab.LoteMercolab;
import evtevex.laboratorio.util.impressao.exame.externo.mercolab.LoteMercolabDao;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.DaoLotePardini;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.ExamePardiniDao;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.ImpressaoHPDirect;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.ImpressaoPardini;
import evtevex.laboratorio.util.impressao.exame.externo.pardini.LotePardini;
import evtevex.laboratorio.util.impressao.exame.externo.redews.ImpressaoRedeWS;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ImpressaoSaoMarcos;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ImpressaoSaoMarcosService;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.LoteSaoMarcos;
import evtevex.laboratorio.util.impressao.exame.externo.shift.ImpressaoShift;
import evtevex.laboratorio.util.impressao.exame.externo.softlab.ImpressaoSoftLab;
import evtevex.laboratorio.util.impressao.exame.externo.softlab.ImpressaoSoftLabDao;
import evtevex.laboratorio.util.impressao.exame.externo.softlab.LoteSoftLab;
import evtevex.laboratorio.util.impressao.exame.externo.softlab.LoteSoftLabDao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.util.HashMap;
import java.util.Map;

public class ImpressaoExameFactory {
	
	/**
	 * Filled once when the class is initialised. If any builder's constructor throws, class
	 * initialisation fails with ExceptionInInitializerError and the factory cannot be used at all.
	 * The HashMap is public and not synchronised, so any change made through this field is seen by
	 * every later call to criar.
	 */
	public static Map<String, ImpressaoExame> impressoes = criarImpressao(); 
	
	/**
	 * Keys are the strings returned by Protocolo.getCodigo(), not the enum constants. If two
	 * protocols returned the same code, the later put would replace the earlier printer. Protocols
	 * not listed here have no entry.
	 */
	private static Map<String, ImpressaoExame> criarImpressao() {
		Map<String, ImpressaoExame> result = new HashMap<String, ImpressaoExame> ();
		
		result.put(Protocolo.HPardini.getCodigo(), criarImpressaoPardini());
		
		result.put(Protocolo.DBV2.getCodigo(), criarImpressaoDignosticoBrasil());
		
		result.put(Protocolo.EvtevexWS.getCodigo(), criarImpressaoEvtevexWS());
		
		result.put(Protocolo.Alvaro.getCodigo(), criarImpressaoAlvaro());
		
		result.put(Protocolo.SaoMarcos.getCodigo(), criarImpressaoSaoMarcos());
		
		result.put(Protocolo.RedeWS.getCodigo(), criarImpressaoRedeWS());
		
		result.put(Protocolo.INDLab.getCodigo(), criarImpressaoIndLab());
		
		result.put(Protocolo.MercolabWS.getCodigo(), criarImpressaoMercolab());
		
		result.put(Protocolo.Shift.getCodigo(), criarImpressaoShift());
		
		result.put(Protocolo.SoftLab.getCodigo(), criarImpressaoSoftLab());
		
		result.put(Protocolo.Maricondi.getCodigo(), criarImpressaoMaricondi());
		
		return result;
	}

	/**
	 * The Pardini printer gets its own DAO, two list handlers, a direct print helper and a lot
	 * object that wraps a separate lot DAO.
	 */
	private static ImpressaoPardini criarImpressaoPardini() {
		return new ImpressaoPardini(new ExamePardiniDao(), new ExameRequisicaoListHandler(), new ExameMaterialListHandler(),
				new ImpressaoHPDirect(), new LotePardini(new DaoLotePardini()));
	}

	private static ImpressaoDiagnosticoBrasil criarImpressaoDignosticoBrasil() {
		return new ImpressaoDiagnosticoBrasil(new ExportacaoParaDB(), new LoteDB(new LoteDBDao()), 
				new ExameRequisicaoListHandler(), new ImpressaoDiagnosticoBrasilDao());
	}

	/**
	 * The lot and the printer each get their own ExameRequisicaoListHandler instance, so the
	 * handler inside LoteAlvaro is a different object from the one passed to ImpressaoAlvaro.
	 * Thermal printing goes through a new ImpressaoTermica.
	 */
	private static ImpressaoAlvaro criarImpressaoAlvaro() {
		return new ImpressaoAlvaro(new LoteAlvaro(
			new LoteAlvaroDao(), new ExameRequisicaoListHandler(), new LoteExternoExameRequisicaoService()), 
			new ExameRequisicaoListHandler(), new ImpressaoTermica());
	}

	/**
	 * Built the same way as Alvaro: separate handler instances for the lot and the printer, plus
	 * its own ImpressaoTermica.
	 */
	private static ImpressaoEvtevexWS criarImpressaoEvtevexWS() {
		return new ImpressaoEvtevexWS(new LoteEvtevexWS(
			new LoteEvtevexWSDao(), new ExameRequisicaoListHandler(), new LoteExternoExameRequisicaoService()), 
			new ExameRequisicaoListHandler(), new ImpressaoTermica());
	}

	/**
	 * LoteSaoMarcos is built with no DAO argument, unlike the DB, Mercolab and SoftLab lots.
	 */
	private static ImpressaoSaoMarcos criarImpressaoSaoMarcos() {		
		return new ImpressaoSaoMarcos(new ExportacaoSaoMarcos(), new LoteSaoMarcos(), 
				new ExameRequisicaoListHandler(), new ImpressaoSaoMarcosService());
	}

	/**
	 * RedeWS, IndLab and Shift are built with no-argument constructors, so this factory passes
	 * them no dependencies.
	 */
	private static ImpressaoRedeWS criarImpressaoRedeWS() {
		return new ImpressaoRedeWS();
	}

	private static ImpressaoIndLab criarImpressaoIndLab() {		
		return new ImpressaoIndLab();
	}

	private static ImpressaoMercolab criarImpressaoMercolab() {
		return new ImpressaoMercolab(new ExportacaoParaMercolab(), new LoteMercolab(new LoteMercolabDao()), 
				new ExameRequisicaoListHandler(), new ImpressaoMercolabDao());
	}

	private static ImpressaoSoftLab criarImpressaoSoftLab() {
		return new ImpressaoSoftLab(new LoteSoftLab(new LoteSoftLabDao()), 
				new ExameRequisicaoListHandler(), new ImpressaoSoftLabDao());
	}
	
	private static ImpressaoShift criarImpressaoShift() {
		return new ImpressaoShift();
	}

	/**
	 * Two separate ImpressaoMaricondiDao objects are created: one is wrapped by LoteMaricondi and
	 * the other is passed to the printer.
	 */
	private static ImpressaoMaricondi criarImpressaoMaricondi() {
		return new ImpressaoMaricondi(new ExportacaoParaMaricondi(), new LoteMaricondi(new ImpressaoMaricondiDao()), 
				new ExameRequisicaoListHandler(), new ImpressaoMaricondiDao());
	}
	
	/**
	 * Returns the single shared instance registered for the protocol's code. For a protocol with
	 * no entry, HashMap.get returns null. A null protocol throws NullPointerException when
	 * getCodigo is called.
	 */
	public static ImpressaoExame criar(Protocolo protocolo) {
		return impressoes.get(protocolo.getCodigo());
	}
	
}
