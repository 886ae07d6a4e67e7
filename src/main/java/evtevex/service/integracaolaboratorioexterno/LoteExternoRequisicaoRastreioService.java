/*
 * Records the tracking history of samples sent to an external lab and flags pending exams for
 * recollection. registraRastreabilidade stores status events from RastreabilidadeAmostra records
 * and skips events already logged with the same timestamp. registraPendencias first converts
 * pending-sample XML strings into LoteExternoRequisicaoRastreioBean objects through
 * converterAmostrasPendentesParaLoteExternoRequisicaoRastreioBean. It then logs each bean against
 * the requisition or its grouped guides, and can mark the exam for recollection. All persistence
 * goes through LoteExternoRequisicaoRastreioDao, while the recollection update goes through
 * ExameRequisicaoService.
 */
package evtevex.service.integracaolaboratorioexterno;

import br.com.hermespardini.b2b.apoio.schemas.RastreabilidadeAmostra;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.db2.DBCamposRetornoLaudoAtendimento;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.model.dao.integracaolaboratorioexterno.LoteExternoRequisicaoRastreioDao;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class LoteExternoRequisicaoRastreioService {
	
	/**
	 * Shared by every method except registraRastreabilidade, which builds its own DAO instance.
	 */
	private final LoteExternoRequisicaoRastreioDao dao = new LoteExternoRequisicaoRastreioDao();
	
	public void registraRastreabilidade(RastreabilidadeAmostra[] registros, String codigoFilial) throws SQLException {
		
		LoteExternoRequisicaoRastreioDao loteExternoRequisicaoRastreioDao = new LoteExternoRequisicaoRastreioDao();
		
		for ( RastreabilidadeAmostra rastreabilidadeAmostra : registros) {
			// Records without a lab tube id are ignored entirely.
			if (!Funcoes.textoVazio(rastreabilidadeAmostra.getIdtuboLab())) {
				String codigoTubo = rastreabilidadeAmostra.getIdtuboLab();
				
				List<LoteExternoRequisicaoRastreioBean> listaRastreio = loteExternoRequisicaoRastreioDao.buscarDados(rastreabilidadeAmostra.getEtqCodBar(), codigoFilial);
				
				for ( LoteExternoRequisicaoRastreioBean rastreio : listaRastreio ) {
					// Status times are rendered in GMT here, so the duplicate check and stored
					// value use that zone.
					SimpleDateFormat formatoDataHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatoDataHora.setTimeZone(TimeZone.getTimeZone("GMT"));
					String dataHoraFormatada = formatoDataHora.format(rastreabilidadeAmostra.getDataHoraStatusAmostra().getTime());
					
					rastreio.setDataHoraStatus(dataHoraFormatada);
					
					// The duplicate check reads the status time just set on the bean, so it must
					// come after setDataHoraStatus; an event already logged for the same
					// requisition, exam, material and time is skipped.
					if(possuiLogs(codigoFilial, rastreio.getCodigoRequisicao().toString(), rastreio.getCodigoExame(), rastreio.getCodigoMaterial(), rastreio.getDataHoraStatus()))
						continue;
						
					rastreio.setCodigoStatus(Integer.valueOf(rastreabilidadeAmostra.getCodStatus()));
					// A rastreio code is requested from the DAO for each inserted row.
					rastreio.setCodigoRastreio(loteExternoRequisicaoRastreioDao.getMaiorCodigo());
					rastreio.setDescricaoStatus(rastreabilidadeAmostra.getDescricaoStatus());
					rastreio.setOrigemPedido(rastreabilidadeAmostra.getOrigemPed());
					rastreio.setCodigoTubo(codigoTubo);
					
					loteExternoRequisicaoRastreioDao.inserirLogs(rastreio);
				}
			}
		}
	}
	
	public List<LoteExternoRequisicaoRastreioBean> getRastreabilidade(String codigoFilial, String codigoRequisicao, String codigoExame, Integer codigoMaterial) throws SQLException {
		return dao.getRastreabilidade(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);
	}
	
	public boolean possuiLogs(String codigoFilial, String codigoRequisicao, String codigoExame, Integer codigoMaterial, String dataHoraStatus) throws SQLException {
		return dao.possuiLogs(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, dataHoraStatus);
	}
	
	/**
	 * The recollection flag is stored on every bean, while the update itself runs only when
	 * marcarExameRecoleta is true. The returned list carries the flags and each bean's requisition
	 * number as left by inserirLogs.
	 */
	public List<LoteExternoRequisicaoRastreioBean> registraPendencias(List<String> amostrasPendentes, int codigoLabExterno, String codigoFilial, boolean marcarExameRecoleta, MotivoRecoletaBean motivo) throws SQLException {
		List<LoteExternoRequisicaoRastreioBean> listaRastreio = converterAmostrasPendentesParaLoteExternoRequisicaoRastreioBean(amostrasPendentes, codigoLabExterno, codigoFilial );
		
		for (LoteExternoRequisicaoRastreioBean rastreio : listaRastreio) {
			inserirLogs(rastreio);
			boolean podeAlterarParaRecoleta = dao.podeAlterarParaRecoleta(rastreio.getCodigoStatusTexto());
			rastreio.setPodeAlterarParaRecoleta(podeAlterarParaRecoleta);
			
			if (marcarExameRecoleta) {
				atualizarRequisicaoRecoleta(rastreio, podeAlterarParaRecoleta, motivo);
			}
		}
		
		return listaRastreio;
	}

	/**
	 * Writes one log row per guide whose valid exam and material equal the bean's. Grouping
	 * applies when the global parameter is on or the database flags this requisition.
	 */
	private LoteExternoRequisicaoRastreioBean inserirLogs(LoteExternoRequisicaoRastreioBean rastreio) throws SQLException {
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExternoLote(Conexao.getStatement(), rastreio.getCodigoFilial().toString(), rastreio.getCodigoRequisicao().toString());
		
		List<Integer> multiguias = new ArrayList<>();
		if( agruparMultiguias ){
			Integer[] guias = RecepcaoUtil.verificaMultiGuias(rastreio.getCodigoFilial().toString(), rastreio.getCodigoRequisicao().toString());
			// A null guide array is treated as no extra guides.
			if( guias != null ) {
				Collections.addAll(multiguias, guias);
			}
		}
		
		// The bean's own requisition is appended last, so it is always checked, after any grouped
		// guides.
		multiguias.add(rastreio.getCodigoRequisicao());
		
		for (Integer guia : multiguias) {
			ExameMatColetaVO vo = dao.pesquisarCodigoExameValidoNaMultiguia(rastreio, guia);
						
			if( vo.getExame() != null && vo.getMaterial() != null ) {
				// Sets the bean's requisition to the matching guide before inserting, so
				// afterwards the bean holds the last guide that matched, or its original value if
				// none did.
				if(vo.getExame().getCodigo().equals(rastreio.getCodigoExame()) && vo.getMaterial().getCodigo().equals(rastreio.getCodigoMaterial())){
					rastreio.setCodigoRequisicao(guia);	
					dao.inserirLogs(rastreio);	
				}
			}
		}
		
		return rastreio;
	}

	/**
	 * Uses the kodigo filial, set from the apoiado number's prefix, for the result lookup. The
	 * recollection update runs only when the status allows it and the exam has no result yet.
	 */
	private void atualizarRequisicaoRecoleta(LoteExternoRequisicaoRastreioBean rastreio, boolean podeAlterarParaRecoleta, MotivoRecoletaBean motivo) throws SQLException {
		ExameRequisicaoService serviceExameRequisicao = new ExameRequisicaoService();
		boolean exameTemResultado = serviceExameRequisicao.exameJaTemResultadoExameRequisicao(Conexao.getStatement(), rastreio.getKodigoFilial().toString(), rastreio.getCodigoRequisicao().toString(),
				rastreio.getCodigoExame(), rastreio.getCodigoMaterial().toString());
		rastreio.setExameComResultado(exameTemResultado);
		
		if (podeAlterarParaRecoleta && !exameTemResultado) {
			serviceExameRequisicao.updateRequisicaoRecoleta(Conexao.getStatement(), motivo, rastreio);
		}
	}
	
	/**
	 * Builds one bean per procedure tag in each pending XML string. Strings whose requisition has
	 * no active external lot are skipped.
	 */
	public List<LoteExternoRequisicaoRastreioBean> converterAmostrasPendentesParaLoteExternoRequisicaoRastreioBean (List<String> amostrasPendentes, int codigoLabExterno, String codigoFilial) throws SQLException {
		List<LoteExternoRequisicaoRastreioBean> lista = new ArrayList<>();
		for (String consultaPendente : amostrasPendentes) {
			
			String atendimentoApoiado = StringUtil.getValor(consultaPendente, DBCamposRetornoLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
			// The apoiado number holds the filial prefix and then the requisition; see
			// getFiliaApoiado and getCodigoRequisicao.
			String filiaApoiado = getFiliaApoiado(atendimentoApoiado);
			String codigoRequisicao = getCodigoRequisicao(atendimentoApoiado);

			String codigoLote = dao.pesquisarCodigoLoteAtivo(filiaApoiado, codigoRequisicao, codigoLabExterno);
			
			if (consultaPendente != null && !Funcoes.textoVazio(codigoLote)) {
				for (String consultaExame : StringUtil.getValores(consultaPendente, DBCamposRetornoLaudoAtendimento.TAG_PROCEDIMENTO_MMP_V2.getTag())) {
					LoteExternoRequisicaoRastreioBean rastreio = new LoteExternoRequisicaoRastreioBean();
					ExameMatColetaVO vo = dao.getExameEMaterialEvtevex(StringUtil.getValor(consultaExame, DBCamposRetornoLaudoAtendimento.TAG_CODIGO_EXAME_DB.getTag()), codigoFilial, codigoRequisicao, codigoLabExterno);
					// The order date is parsed by Joda DateTime from the tag text and stored back
					// through toString.
					DateTime dataHoraPedido = new DateTime(StringUtil.getValor(consultaPendente, DBCamposRetornoLaudoAtendimento.TAG_DATA_HORA_PEDIDO.getTag()));
					
					// codigoFilial is the caller's filial, while kodigoFilial is the prefix taken
					// from the apoiado number.
					rastreio.setCodigoFilial(Integer.valueOf(codigoFilial));
					rastreio.setKodigoFilial(Integer.valueOf(filiaApoiado));
					rastreio.setCodigoLoteExterno(Long.valueOf(codigoLote));
					rastreio.setCodigoLabExterno(codigoLabExterno);
					rastreio.setCodigoRequisicao(Integer.valueOf(codigoRequisicao));
					rastreio.setCodigoExame(vo.getExame().getCodigo());
					rastreio.setCodigoMaterial(vo.getMaterial().getCodigo());
					// The full apoiado number, prefix included, becomes the rastreio code.
					rastreio.setCodigoRastreio(Integer.valueOf(atendimentoApoiado));
					rastreio.setCodigoTubo("0");
					rastreio.setOrigemPedido("Webservice");
					// No time zone is set, so this server timestamp uses the JVM default zone,
					// unlike the GMT formatting in registraRastreabilidade.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rastreio.setDataHoraStatus(sdf.format(Funcoes.getDataHoraServidor()));
					rastreio.setDataHoraPedido(dataHoraPedido.toString());
					rastreio.setSequencialExame(Integer.valueOf(StringUtil.getValor(consultaExame, DBCamposRetornoLaudoAtendimento.TAG_SEQUENCIA_EXAME_DB.getTag())));
					rastreio.setCodigoStatusTexto(StringUtil.getValor(consultaExame, DBCamposRetornoLaudoAtendimento.TAG_STATUS.getTag()));
					rastreio.setCodigoStatus(0);
					rastreio.setDescricaoStatus(dao.getDescricaoStatusDB(StringUtil.getValor(consultaExame, DBCamposRetornoLaudoAtendimento.TAG_STATUS.getTag())));
					rastreio.setNumeroAtendimentoApoiado(atendimentoApoiado);
					rastreio.setNomePaciente(StringUtil.getValor(consultaPendente, DBCamposRetornoLaudoAtendimento.TAG_NOME_PACIENTE.getTag()));

					lista.add(rastreio);
				}
			}
		}
		
		return lista;
	}

	/**
	 * Everything after the filial digits; with 2 digits configured, "0512345" gives "12345".
	 */
	private String getCodigoRequisicao(String atendimentoApoiado) {
		return atendimentoApoiado.substring(ParametrosGerais.getDigitosTuboFilial(), atendimentoApoiado.length());
	}

	/**
	 * The first getDigitosTuboFilial characters; with 2 digits, "0512345" gives "05". A shorter
	 * input makes substring throw.
	 */
	private String getFiliaApoiado(String atendimentoApoiado) {
		return atendimentoApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial());
	}

}
