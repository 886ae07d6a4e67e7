/*
 * Keeps the reception's scheduling records (agendamentos) and their links to requisition exams,
 * passing beans to the AgendamentoDao that the constructor places in the inherited dao field.
 * Single records are inserted, updated, cancelled (situação C) and finalized (F). A reschedule
 * inserts a copy with the new time and marks the original R. Reads build a room's day list from
 * one joined SQL query plus per-row exam lookups, or count the bookings at one exact minute; both
 * leave out C and R. The logged user and default branch come from the shared Variaveis statics,
 * and Conexao supplies statements and a session flag toggled around the nested lookups.
 */
package evtevex.service.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.AgendamentoExameRequisicaoBean;
import evtevex.model.dao.recepcao.AgendamentoDao;
import evtevex.model.dao.recepcao.ExameRequisicaoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.recepcao.AgendamentoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Most write paths take the branch as a String. buscaAgendamentosPorData and
 * getQuantidadeAgendamentosDataHora parse it with Integer.parseInt after trim, so a non-numeric
 * branch there throws NumberFormatException.
 */
public class AgendamentoService extends AbstractThreadService{

	/**
	 * The dao must be an AgendamentoDao: deleteAgendamentoExame, getBean, getVO and
	 * pesquisaAgendamento cast it to that type, and any other DAO would fail with
	 * ClassCastException.
	 */
	public AgendamentoService() {
		super();
		dao = new AgendamentoDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

	}

	/**
	 * codigo must be an Integer, or the cast throws ClassCastException. A null bean does nothing.
	 * The seconds of the scheduled time are cleared before the insert, so 14:30:47 is stored as
	 * 14:30 with zero seconds, which is the form getQuantidadeAgendamentosDataHora compares
	 * against exactly.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {
			AgendamentoBean tmp = (AgendamentoBean) bean;
			tmp.setCodigo((Integer) codigo);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tmp.getDataHoraAgendamento());
			calendar.set(Calendar.SECOND, 0);
			tmp.setDataHoraAgendamento(calendar.getTime());

			dao.insert(tmp, filialPadrao);
		}
	}

	/**
	 * Writes one row linking a scheduling to a requisition exam and material. The bean's codigo is
	 * replaced by the given Integer, and filiais is not used.
	 */
	public void insertAgendamentoExame(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {
			AgendamentoExameRequisicaoBean tmp = (AgendamentoExameRequisicaoBean) bean;
			tmp.setCodigo((Integer) codigo);
			dao.insert(tmp, filialPadrao);
		}
	}

	/**
	 * Mirror of insertAgendamentoExame, but it calls the AgendamentoDao-specific deleteExames
	 * instead of the generic insert, so it needs the cast on dao.
	 */
	public void deleteAgendamentoExame(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {
			AgendamentoExameRequisicaoBean tmp = (AgendamentoExameRequisicaoBean) bean;
			tmp.setCodigo((Integer) codigo);
			((AgendamentoDao) dao).deleteExames(tmp, filialPadrao);
		}
	}

	/**
	 * The where text goes straight to the DAO and yields full AgendamentoBean objects. loadVO
	 * below does the same for AgendamentoVO.
	 */
	@Override
	public Set load(String where) throws Exception {
		return dao.load(AgendamentoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(AgendamentoVO.class, where);
	}

	/**
	 * Only the bean and filialPadrao reach the DAO. codigo and filiais are ignored, and a null
	 * bean is skipped.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null)
			dao.update(bean, filialPadrao);
	}

	/**
	 * The bean already holds the newly chosen time, and dataHoraAnterior is the time it had before
	 * editing. If the two differ at minute level, a copy is inserted as a new scheduling with its
	 * exam links, and the original is saved as R with its old time put back; the copy is returned.
	 * Otherwise the bean is updated in place and null is returned. A null bean also returns null.
	 */
	public AgendamentoBean remarcarAgendamento(AgendamentoBean bean, String filial, Date dataHoraAnterior,boolean isDiferenciado) throws Exception {
		boolean remarcar = false;
		if (bean != null) {
			AgendamentoBean agendamento = bean;
			// Without the previous time there is nothing to compare or restore, so the call fails
			// before anything is written.
			if (dataHoraAnterior == null) {
				throw new Exception("Não é possível remarcar o agendamento sem informar a data/hora do agendamento original.");
			}
			Calendar calAtual = Calendar.getInstance();
			calAtual.setTime(agendamento.getDataHoraAgendamento());

			Calendar calAnterior = Calendar.getInstance();
			calAnterior.setTime(dataHoraAnterior);

			// Only day, month, year, hour and minute are compared, so seconds and milliseconds
			// never trigger a reschedule. For example, 09:15:00 against 09:15:40 on the same day
			// gives false and leads to a plain update, while 09:15 against 09:30 gives true.
			remarcar = calAtual.get(Calendar.DAY_OF_MONTH) != calAnterior.get(Calendar.DAY_OF_MONTH) || 
					calAtual.get(Calendar.MONTH) != calAnterior.get(Calendar.MONTH) || 
					calAtual.get(Calendar.YEAR) != calAnterior.get(Calendar.YEAR) ||
					calAtual.get(Calendar.HOUR_OF_DAY) != calAnterior.get(Calendar.HOUR_OF_DAY) ||
					calAtual.get(Calendar.MINUTE) != calAnterior.get(Calendar.MINUTE);

			if (remarcar) {
				// Only the code of the logged user is filled in. The same object is recorded as
				// the attaching user on the copy and as the rescheduling user on the original.
				UsuarioVO usuario = new UsuarioVO();
				usuario.setCodigo(Variaveis.login);
				// The clone carries the requisition, room and exam lists. Its codigo is cleared so
				// the insert creates a new record, and agendamentoOrigem keeps the original code
				// as the link back.
				AgendamentoBean novoAgendamento = (AgendamentoBean) agendamento.clonar();
				novoAgendamento.setDataHora(new Date());
				novoAgendamento.setSalaAtendimento(agendamento.getSalaAtendimento());
				novoAgendamento.setAgendamentoOrigem(agendamento.getCodigo());
				novoAgendamento.setCodigo(null);
				// The copy starts fresh in situação A, with no collection user or collection time
				// from the original.
				novoAgendamento.setUsuarioEmColeta(null);
				novoAgendamento.setDataHoraEmColeta(null);
				novoAgendamento.setSituacao("A");
				// horarioAberto follows isDiferenciado, and only a diferenciado copy records who
				// attached the slot and when.
				novoAgendamento.setHorarioAberto(isDiferenciado);
				if(isDiferenciado) {
					novoAgendamento.setUsuarioHorarioAnexado(usuario);
					novoAgendamento.setDataHorarioAnexado(new Date());
				}

				// The exam loops below read novoAgendamento.getCodigo(), so they depend on this
				// insert having filled in the new code on the bean.
				gravaAutoCopiaSemCommit(novoAgendamento, INSERT, filial, null);
				// One link row is written per exam of the main requisition, and each row takes
				// that requisition's code.
				for(int i =0; i < novoAgendamento.getRequisicao().getExames().size(); i++) {
					ExameRequisicaoVO exameRequisicaoVO = novoAgendamento.getRequisicao().getExames().get(i);
					AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
					agendamentoExameRequisicaoBean.setFilial(novoAgendamento.getFilial());
					agendamentoExameRequisicaoBean.setCodigo(novoAgendamento.getCodigo());
					agendamentoExameRequisicaoBean.setRequisicao(novoAgendamento.getRequisicao().getCodigo());
					agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
					agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
					// A fresh service is built for each exam, and the link goes to
					// Variaveis.filialPadrao instead of the filial argument.
					AgendamentoService service = new AgendamentoService();
					service.insertAgendamentoExame(agendamentoExameRequisicaoBean, novoAgendamento.getCodigo(), Variaveis.filialPadrao, null);
				}

				// Exams from linked multi-guide requisitions are also tied to the copy. Each row
				// takes its requisition code from the exam itself, because those exams belong to
				// other requisitions.
				if(!Funcoes.objectIsNull(novoAgendamento.getRequisicao().getRequisicoesMultiguia())) {
					for(int i =0; i < novoAgendamento.getRequisicao().getExamesMultiguia().size(); i++) {
						ExameRequisicaoVO exameRequisicaoVO = novoAgendamento.getRequisicao().getExamesMultiguia().get(i);
						AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
						agendamentoExameRequisicaoBean.setFilial(novoAgendamento.getFilial());
						agendamentoExameRequisicaoBean.setCodigo(novoAgendamento.getCodigo());
						agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
						agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
						agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
						AgendamentoService service = new AgendamentoService();
						service.insertAgendamentoExame(agendamentoExameRequisicaoBean, novoAgendamento.getCodigo(), Variaveis.filialPadrao, null);
					}
				}
				// The original is marked R, so buscaAgendamentosPorData and
				// getQuantidadeAgendamentosDataHora stop counting it.
				agendamento.setSituacao("R");
				agendamento.setDataHoraRemarcado(new Date());
				agendamento.setUsuarioRemarcado(usuario);
				// The bean still holds the new time, so the old one is put back first. Without
				// this step the original row would also move to the new slot.
				agendamento.setDataHoraAgendamento(dataHoraAnterior);
				this.dao.update(agendamento, filial);
				return novoAgendamento;
			}
			else {
				// Same minute: the edit is saved on the existing record and no copy is made.
				this.dao.update(agendamento, filial);
			}
		}
		return null;
	}

	/**
	 * Returns the bookings of one branch and room on the calendar day of data, except situações C
	 * and R. Each result row becomes an AgendamentoBean with its branch, room, requisition
	 * (patient, health plan, doctor, destination), users and exams filled in. The exams are loaded
	 * per row with extra queries. The result is a HashSet, so it keeps no time order.
	 */
	public Set<AgendamentoBean> buscaAgendamentosPorData(String filial, SalaAtendimentoVO salaAtendimento, Date data) throws Exception {

		Set<AgendamentoBean> agendamentos = new HashSet<AgendamentoBean>();
		Statement st = null;
		ResultSet resultSet = null;

		try {
			int codigoFilial = Integer.parseInt(filial.trim());
			StringBuilder buf = new StringBuilder();

			// DISTINCT is needed because the join on agendamentoexamerequisicao repeats a
			// scheduling once per linked exam. None of that table's columns are selected, so the
			// repeated rows are identical and collapse into one.
			buf.append(" select distinct fil.fil_codigo as codigoFilialFilial ");
			buf.append(" 			 ,fil.fil_descricao ");
			buf.append("  		 ,fil.fil_cnpj ");
			buf.append("  		 ,fil.fil_cnes ");
			buf.append("       ,req.fil_codigo ");
			buf.append("       ,req.req_codigo ");
			buf.append("       ,req.sit_codigo ");
			buf.append("       ,req.pac_codigo ");
			buf.append(" 			 ,req.req_totpago ");
			buf.append(" 			 ,req.req_origemagendamento ");
			buf.append(" 			 ,req.con_codigo ");
			buf.append(" 			 ,req.med_crm ");
			buf.append(" 			 ,req.des_codigo ");			
			buf.append(" 			 ,req.req_idade ");
			buf.append(" 			 ,req.req_anomes ");
			buf.append(" 			 ,req.req_guia ");
			buf.append(" 			 ,req.req_altura ");
			buf.append(" 			 ,req.req_peso ");
			buf.append(" 			 ,req.req_gestante ");
			buf.append(" 			 ,req.req_neonato ");
			buf.append(" 			 ,req.req_dum ");
			buf.append(" 			 ,req.req_dclinicos ");
			buf.append(" 			 ,req.req_obs ");
			buf.append(" 			 ,req.req_data ");
			buf.append(" 			 ,req.req_hora ");
			buf.append(" 			 ,req.req_matricula ");
			buf.append(" 			 ,req.req_origemagendamento ");
			buf.append(" 			 ,req.req_excluida ");
			buf.append("       ,pac.fil_codigo ");
			buf.append("       ,pac.pac_codigo ");
			// A social name that is neither null nor empty is returned in place of the registered
			// name, under the same pac_nome label.
			buf.append("       ,CASE WHEN pac_nomesocial is not null and pac_nomesocial <> '' then pac_nomesocial else pac_nome end " + "AS pac_nome");
			buf.append("       ,pac.pac_cpf ");
			buf.append("       ,pac.pac_rg ");
			buf.append("       ,pac.cel_codigo ");
			buf.append("       ,pac.pac_tipopessoa ");
			buf.append("       ,pac.pac_datanasc ");
			buf.append("       ,pac.pac_idade ");
			buf.append("       ,pac.pac_anomes ");
			buf.append("       ,pac.pac_sexo ");
			buf.append("       ,pac.pac_altura ");
			buf.append("       ,pac.pac_peso ");
			buf.append("       ,pac.pac_endereco ");
			buf.append("       ,pac.pac_tipologradouroendereco ");
			buf.append("       ,pac.pac_numeroendereco ");
			buf.append("       ,pac.pac_codigoapoiado ");
			buf.append("       ,pac.pac_obscoleta ");
			buf.append("       ,pac.pac_fonecomercial ");
			buf.append("       ,pac.pac_fone ");
			buf.append("       ,pac.pac_fonecontato ");
			buf.append("       ,pac.pac_celular ");
			buf.append("       ,sal.fil_codigo ");
			buf.append("       ,sal.sal_codigo ");
			buf.append("       ,sal.sal_descricao ");
			buf.append("       ,sal.sal_apresentarcontador ");
			buf.append("       ,sal.sal_qtdecoletadores ");
			buf.append("       ,con.fil_codigo ");
			buf.append("       ,con.con_codigo ");
			buf.append("       ,con.con_fantasia ");
			buf.append("       ,con.con_imprimircomprovante ");
			buf.append("       ,con.con_imprimircapa ");
			buf.append("       ,con.con_imprimirrecibo ");
			buf.append("       ,con.con_imprimiretqcoleta ");
			buf.append("       ,con.con_imprimiretqtriagem ");
			buf.append("       ,con.con_imprimirtermo ");
			buf.append("       ,con.con_cnpjcpf ");
			buf.append("       ,con.con_cnpjintegralimposto ");
			// The alias keeps the health plan's stock cell apart from the patient's cel_codigo,
			// which is read under its own name.
			buf.append("       ,con.cel_codigo as celulaEstoqueConvenio ");
			buf.append("       ,con.con_tipopessoa ");
			buf.append("       ,con.con_labapoio ");
			buf.append("       ,con.con_ordemfatura ");
			buf.append("       ,con.con_imprimiranexo ");
			buf.append("       ,con.con_filiaisproibidas ");
			buf.append("       ,agd.fil_codigo ");
			buf.append("       ,agd.agd_codigo ");
			buf.append("       ,agd.agd_datahoraagenda ");
			buf.append("			 ,agd.agd_situacao ");
			buf.append("       ,agd.agd_datahora ");
			buf.append("       ,agd.agd_bloqueado ");
			buf.append("       ,agd.agd_horarioaberto ");
			buf.append("       ,agd.agd_observacao ");
			buf.append("       ,agd.agd_datahoraemcoleta ");
			buf.append("       ,agd.agd_datahorafinalizado ");
			buf.append("       ,agd.agd_codigoorigem ");
			buf.append("       ,agd.agd_databloqueado ");
			buf.append("       ,agd.agd_datahorarioanexado ");
			buf.append("       ,agd.agd_datahoracancelamento ");
			buf.append("       ,agd.req_codigo ");
			buf.append("       ,agd.usr_codcancelamento ");
			buf.append("       ,agd.usr_codhorarioanexado ");
			buf.append("       ,agd.usr_codigo ");
			buf.append("       ,agd.usr_codremarcado ");
			buf.append("       ,agd.usr_codfinalizado ");
			buf.append("       ,agd.usr_codcancelamento ");
			buf.append("       ,agd.sal_codigo ");
			buf.append("       ,agd.usr_codbloqueado ");
			buf.append("       ,agd.usr_codemcoleta ");
			buf.append("       ,agd.usr_codcancelamento ");
			buf.append("       ,med.med_crm ");
			buf.append("       ,med.med_nome ");
			buf.append("       ,med.med_conselho ");
			buf.append("       ,med.med_uf ");
			buf.append("       ,dest.des_codigo ");
			buf.append("       ,dest.des_descricao ");

			// Seven usuario joins follow, one per role. Each is aliased with a prefix plus Codigo,
			// Nome, Descricao and Ass, and both Nome and Descricao come from usr_nome.
			buf.append("       ,usuario.usr_codigo as usuarioCodigo ");
			buf.append("       ,usuario.usr_nome as usuarioNome ");
			buf.append("       ,usuario.usr_nome as usuarioDescricao ");
			buf.append("       ,usuario.usr_assinatura as usuarioAss ");

			buf.append("       ,user_cancelamento.usr_codigo as user_cancelamentoCodigo ");
			buf.append("       ,user_cancelamento.usr_nome as user_cancelamentoNome ");
			buf.append("       ,user_cancelamento.usr_nome as user_cancelamentoDescricao ");
			buf.append("       ,user_cancelamento.usr_assinatura as user_cancelamentoAss ");

			buf.append("       ,user_finalizado.usr_codigo as user_finalizadoCodigo ");
			buf.append("       ,user_finalizado.usr_nome as user_finalizadoNome ");
			buf.append("       ,user_finalizado.usr_nome as user_finalizadoDescricao ");
			buf.append("       ,user_finalizado.usr_assinatura as user_finalizadoAss ");

			buf.append("       ,user_em_coleta.usr_codigo as user_em_coletaCodigo ");
			buf.append("       ,user_em_coleta.usr_nome as user_em_coletaNome ");
			buf.append("       ,user_em_coleta.usr_nome as user_em_coletaDescricao ");
			buf.append("       ,user_em_coleta.usr_assinatura as user_em_coletaAss ");

			buf.append("       ,user_remarcado.usr_codigo as user_remarcadoCodigo ");
			buf.append("       ,user_remarcado.usr_nome as user_remarcadoNome ");
			buf.append("       ,user_remarcado.usr_nome as user_remarcadoDescricao ");
			buf.append("       ,user_remarcado.usr_assinatura as user_remarcadoAss");

			buf.append("       ,user_anexado.usr_codigo as user_anexadoCodigo ");
			buf.append("       ,user_anexado.usr_nome as user_anexadoNome ");
			buf.append("       ,user_anexado.usr_nome as user_anexadoDescricao ");
			buf.append("       ,user_anexado.usr_assinatura as user_anexadoAss ");

			buf.append("       ,user_bloqueado.usr_codigo as user_bloqueadoCodigo ");
			buf.append("       ,user_bloqueado.usr_nome as user_bloqueadoNome ");
			buf.append("       ,user_bloqueado.usr_nome as user_bloqueadoDescricao ");
			buf.append("       ,user_bloqueado.usr_assinatura as user_bloqueadoAss ");


			// Left joins keep a scheduling row even when it has no requisition, patient or user.
			// The related columns then come back SQL NULL.
			buf.append("   from agendamento agd ");
			buf.append("   left join requisicao req on agd.fil_codigo = req.fil_codigo and agd.req_codigo = req.req_codigo ");
			buf.append("   left join agendamentoexamerequisicao aer on agd.fil_codigo = aer.fil_codigo and agd.agd_codigo = aer.agd_codigo and agd.req_codigo = aer.req_codigo ");
			buf.append("   left join paciente pac on agd.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			buf.append("   left join convenios con on agd.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
			buf.append("   left join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
			// The branch row is matched only when it equals the requested branch, in addition to
			// the scheduling's own branch.
			buf.append("   left join filiais_postocoleta fil on fil.fil_codigo = ").append(codigoFilial).append(" and fil.fil_codigo = agd.fil_codigo ");
			buf.append("   left join medico med on req.fil_codigo = med.fil_codigo and med.med_crm = req.med_crm and med.med_conselho = req.med_conselho and med.med_uf = req.med_uf ");
			buf.append("	 left join usuario usuario on agd.usr_codigo = usuario.usr_codigo and usuario.fil_codigo = agd.fil_codigo ");
			buf.append("	 left join usuario user_cancelamento on agd.usr_codcancelamento = user_cancelamento.usr_codigo and user_cancelamento.fil_codigo = agd.fil_codigo ");
			buf.append("	 left join usuario user_finalizado on agd.usr_codfinalizado = user_finalizado.usr_codigo and user_finalizado.fil_codigo = agd.fil_codigo  ");
			buf.append("	 left join usuario user_em_coleta on agd.usr_codemcoleta = user_em_coleta.usr_codigo and user_em_coleta.fil_codigo = agd.fil_codigo  ");
			buf.append("	 left join usuario user_remarcado on agd.usr_codremarcado = user_remarcado.usr_codigo and user_remarcado.fil_codigo = agd.fil_codigo  ");
			buf.append("	 left join usuario user_anexado on agd.usr_codhorarioanexado = user_anexado.usr_codigo and user_anexado.fil_codigo = agd.fil_codigo  ");
			buf.append("	 left join usuario user_bloqueado on agd.usr_codbloqueado = user_bloqueado.usr_codigo and user_bloqueado.fil_codigo = agd.fil_codigo  ");
			buf.append("   left join destino dest on agd.fil_codigo = dest.fil_codigo and req.des_codigo = dest.des_codigo ");
			// Filtering on the room column of the joined table keeps only bookings whose room
			// exists for that branch. salaAtendimento must not be null.
			buf.append("		where sal.sal_codigo = ").append(String.valueOf(salaAtendimento.getCodigo()));
			buf.append(" and agd.fil_codigo = ").append(codigoFilial);
			// The stored timestamp is cast to a date and compared with a month/day/year literal,
			// so every hour of that day matches.
			buf.append(" 				and cast(agd.agd_datahoraagenda as date) = '").append(Funcoes.formataData("MM/dd/yyyy", data)).append("' ");
			// C is set by cancelarAgendamento and R by remarcarAgendamento, so neither appears in
			// the day list.
			buf.append("  			and agd.agd_situacao NOT IN ('").append("C");
			buf.append("','").append("R").append("');");


			// If no statement is returned, resultSet stays null and the method returns an empty
			// set.
			st = Conexao.getStatement();
			if (st != null) {
				resultSet = Conexao.executeQuery(st, buf.toString());
			}
			if (resultSet != null) {
				if (resultSet.next()) {
					do {
						FilialVO filialVO = new FilialVO();
						filialVO.setCodigo(resultSet.getInt("codigoFilialFilial"));
						filialVO.setDescricao(resultSet.getString("fil_descricao"));
						filialVO.setCnpj(resultSet.getString("fil_cnpj"));
						filialVO.setCnes(resultSet.getString("fil_cnes"));

						DestinoVO destinoVO = new DestinoVO();
						// An empty destination code leaves the requisition with a null destination
						// instead of an empty VO.
						if( Funcoes.textoVazio(resultSet.getString("des_codigo")) ) {
							destinoVO = null;
						}
						else {
							destinoVO.setFilial(filialVO);
							destinoVO.setCodigo(resultSet.getString("des_codigo"));
							destinoVO.setDescricao(resultSet.getString("des_descricao"));
						}

						MedicoVO medicoVO = new MedicoVO();
						medicoVO.setFilial(filialVO);
						medicoVO.setNome(resultSet.getString("med_nome"));
						medicoVO.setCrm(resultSet.getString("med_crm"));
						medicoVO.setConselho(resultSet.getString("med_conselho"));
						medicoVO.setUf(resultSet.getString("med_uf"));

						PacienteVO pacienteVO = new PacienteVO();
						pacienteVO.setFilial(filialVO);
						// JDBC getInt returns 0 for SQL NULL, so a scheduling with no requisition
						// yields patient code 0 and, further down, requisition code 0.
						pacienteVO.setCodigo(resultSet.getInt("pac_codigo"));
						pacienteVO.setNome(resultSet.getString("pac_nome"));
						pacienteVO.setCpf(resultSet.getString("pac_cpf"));
						pacienteVO.setRg(resultSet.getString("pac_rg"));
						CelulaEstoqueVO celulaEstoqueVO = new CelulaEstoqueVO();
						celulaEstoqueVO.setCodigo(resultSet.getInt("cel_codigo"));
						pacienteVO.setCelulaEstoque(celulaEstoqueVO);
						pacienteVO.setTipoPessoa(resultSet.getString("pac_tipopessoa"));
						pacienteVO.setDataNascimento(resultSet.getDate("pac_datanasc"));
						pacienteVO.setIdade(resultSet.getInt("pac_idade"));
						pacienteVO.setTipoIdade(resultSet.getString("pac_anomes"));
						pacienteVO.setSexo(resultSet.getString("pac_sexo"));
						pacienteVO.setAltura(resultSet.getDouble("pac_altura"));
						pacienteVO.setPeso(resultSet.getDouble("pac_peso"));
						pacienteVO.setEndereco(resultSet.getString("pac_endereco"));
						pacienteVO.setTipoLogradouro(resultSet.getString("pac_tipologradouroendereco"));
						pacienteVO.setNumeroEndereco(resultSet.getString("pac_numeroendereco"));
						pacienteVO.setCodigoApoiado(resultSet.getString("pac_codigoapoiado"));
						pacienteVO.setObscoleta(resultSet.getString("pac_obscoleta"));
						pacienteVO.setFoneComercial(resultSet.getString("pac_fonecomercial"));
						pacienteVO.setFone(resultSet.getString("pac_fone"));
						pacienteVO.setFoneContato(resultSet.getString("pac_fonecontato"));
						pacienteVO.setCelular(resultSet.getString("pac_celular"));


						SalaAtendimentoVO salaAtendimentoVO = new SalaAtendimentoVO();
						salaAtendimentoVO.setFilial(filialVO);
						salaAtendimentoVO.setCodigo(resultSet.getInt("sal_codigo"));
						salaAtendimentoVO.setDescricao(resultSet.getString("sal_descricao"));
						salaAtendimentoVO.setApresentarContador(resultSet.getBoolean("sal_apresentarcontador"));
						salaAtendimentoVO.setQtdeColetadores(resultSet.getInt("sal_qtdecoletadores"));

						ConvenioVO convenioVO = new ConvenioVO();
						convenioVO.setFilial(filialVO);
						convenioVO.setCodigo(resultSet.getInt("con_codigo"));
						convenioVO.setFantasia(resultSet.getString("con_fantasia"));
						convenioVO.setImprimirComprovante(resultSet.getBoolean("con_imprimircomprovante"));
						convenioVO.setImprimirCapa(resultSet.getBoolean("con_imprimircapa"));
						convenioVO.setImprimirRecibo(resultSet.getBoolean("con_imprimirrecibo"));
						convenioVO.setImprimirEtiquetaColeta(resultSet.getBoolean("con_imprimiretqcoleta"));
						convenioVO.setImprimirEtiquetaTriagem(resultSet.getBoolean("con_imprimiretqtriagem"));
						convenioVO.setImprimirTermoConsentimento(resultSet.getBoolean("con_imprimirtermo"));
						convenioVO.setCnpj(resultSet.getString("con_cnpjcpf"));
						convenioVO.setCnpjIntegralImposto(resultSet.getBoolean("con_cnpjintegralimposto"));
						CelulaEstoqueVO estoqueVO = new CelulaEstoqueVO();
						estoqueVO.setCodigo(resultSet.getInt("celulaEstoqueConvenio"));
						convenioVO.setCelulaEstoque(estoqueVO);
						convenioVO.setTipoPessoa(resultSet.getString("con_tipopessoa"));
						convenioVO.setLabApoio(resultSet.getBoolean("con_labapoio"));
						convenioVO.setOrdemFatura(resultSet.getString("con_ordemfatura"));
						convenioVO.setImprimirAnexo(resultSet.getBoolean("con_imprimiranexo"));
						convenioVO.setFiliaisProibidas(resultSet.getString("con_filiaisproibidas"));

						RequisicaoVO requisicaoVO = new RequisicaoVO();
						// Code 0 here marks a row without a requisition. The bean is given a
						// requisition only when this is above 0.
						requisicaoVO.setCodigo(resultSet.getInt("req_codigo"));
						requisicaoVO.setFilial(filialVO);
						requisicaoVO.setPaciente(pacienteVO);
						requisicaoVO.setTotalPago(resultSet.getDouble("req_totpago"));
						requisicaoVO.setOrigemAgendamento(resultSet.getBoolean("req_origemagendamento"));
						requisicaoVO.setConvenio(convenioVO);
						requisicaoVO.setMedico(medicoVO);
						requisicaoVO.setDestino(destinoVO);
						requisicaoVO.setIdade(resultSet.getInt("req_idade"));
						requisicaoVO.setAnoMes(resultSet.getString("req_anomes"));
						requisicaoVO.setGuia(resultSet.getString("req_guia"));
						requisicaoVO.setAltura(resultSet.getDouble("req_altura"));
						requisicaoVO.setPeso(resultSet.getDouble("req_peso"));
						requisicaoVO.setGestante(resultSet.getBoolean("req_gestante"));
						requisicaoVO.setNeonato(resultSet.getBoolean("req_neonato"));
						requisicaoVO.setDum(resultSet.getDate("req_dum"));
						requisicaoVO.setDadosClinicos(resultSet.getString("req_dclinicos"));
						requisicaoVO.setObservacao(resultSet.getString("req_obs"));
						requisicaoVO.setData(resultSet.getTimestamp("req_data"));
						requisicaoVO.setHora(resultSet.getTimestamp("req_hora"));
						requisicaoVO.setMatricula(resultSet.getString("req_matricula"));
						requisicaoVO.setOrigemAgendamento(resultSet.getBoolean("req_origemagendamento"));
						requisicaoVO.setExcluida(resultSet.getBoolean("req_excluida"));

						// The session flag stays on while the multi-guide check and all exam
						// lookups for this row run, and it is turned off again once they end.
						Conexao.setSessaoConexao(true);
						// Codes of requisitions grouped with this one as multi-guide. A null or
						// empty array means there are none, and the exam lists are filled from it
						// below.
						Integer[] reqs =  RecepcaoUtil.verificaMultiGuias(requisicaoVO.getFilial().getCodigo().toString(),requisicaoVO.getCodigo().toString());
						requisicaoVO.setRequisicoesMultiguia(reqs);

						Map<String, Object> chaves = new HashMap<String, Object>();
						chaves.put("fil_codigo", filialVO.getCodigo());
						chaves.put("req_codigo", requisicaoVO.getCodigo());
						String codigoAgendamento = "";
						ArrayList<ExameRequisicaoVO> exames = new ArrayList<>();
						// A blocked scheduling gets every exam of its requisition, because the
						// lookup passes a null scheduling code. The same holds for each
						// multi-guide requisition.
						if (resultSet.getBoolean("agd_bloqueado")) {
							exames = new ExameRequisicaoDao().getVOsAgendameto(chaves, null);
							requisicaoVO.setExames(exames);

							//va para caso for multiguias
							if (reqs != null && reqs.length > 0) {
								ArrayList<ExameRequisicaoVO> lista = new ArrayList<>();

								for (int i = 0; i < reqs.length; i++) {
									Map<String, Object> chaveMulti = new HashMap<String, Object>();
									chaveMulti.put("fil_codigo", requisicaoVO.getFilial().getCodigo().toString());
									chaveMulti.put("req_codigo", reqs[i]);
									ArrayList<ExameRequisicaoVO> auxLista = new ExameRequisicaoDao().getVOsAgendameto(chaveMulti, null);

									if (auxLista != null && auxLista.size() > 0) {
										lista.addAll(auxLista);
									}
								}
								requisicaoVO.setExamesMultiguia(lista);
							}

						} else {

							// Only unblocked rows keep the scheduling code. A non-empty
							// codigoAgendamento later decides whether link beans are built.
							if (!Funcoes.textoVazio(resultSet.getString("agd_codigo")))
								codigoAgendamento = resultSet.getString("agd_codigo");

							ArrayList<ExameRequisicaoVO> lista = new ArrayList<>();
							String codigoAgendamentoConsulta = codigoAgendamento;
							// consulta pelo agendamento e, se nada vier, uma vez sem o codigo do agendamento
							boolean consultar = true;
							// At most two passes. For example, with scheduling 57: the first pass
							// queries with "57". If neither list got anything, consultar stays
							// true and the second pass queries with null, then the loop stops. If
							// the first pass finds exams, the loop ends at once. An empty code
							// string still counts as a first pass, because only null stops the
							// loop.
							while (consultar && exames.isEmpty() && lista.isEmpty()) {
								
								exames = new ExameRequisicaoDao().getVOsAgendameto(chaves, codigoAgendamentoConsulta);
								requisicaoVO.setExames(exames);

								if (reqs != null && reqs.length > 0) {

									for (int i = 0; i < reqs.length; i++) {
										Map<String, Object> chaveMulti = new HashMap<String, Object>();
										chaveMulti.put("fil_codigo", requisicaoVO.getFilial().getCodigo().toString());
										chaveMulti.put("req_codigo", reqs[i]);
										ArrayList<ExameRequisicaoVO> auxLista = new ExameRequisicaoDao().getVOsAgendameto(chaveMulti, codigoAgendamentoConsulta);

										if (auxLista != null && auxLista.size() > 0) {
											lista.addAll(auxLista);
										}

									}

									requisicaoVO.setExamesMultiguia(lista);
								}
								// consultar is computed from the code used in this pass before it
								// is cleared, which is what limits the loop to one retry.
								consultar = codigoAgendamentoConsulta != null;
								codigoAgendamentoConsulta = null;
							}
						}
						Conexao.setSessaoConexao(false);

						// The list stays empty for blocked bookings or when no scheduling code was
						// read, and it is set on the bean either way.
						ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicaoBean = new ArrayList<>();

						AgendamentoBean agendamentoBean = new AgendamentoBean();
						agendamentoBean.setFilial(filialVO);
						agendamentoBean.setCodigo(resultSet.getInt("agd_codigo"));
						agendamentoBean.setDataHoraAgendamento(resultSet.getTimestamp("agd_datahoraagenda"));
						agendamentoBean.setSituacao(resultSet.getString("agd_situacao"));
						agendamentoBean.setDataHora(resultSet.getTimestamp("agd_datahora"));
						agendamentoBean.setBloqueado(resultSet.getBoolean("agd_bloqueado"));
						agendamentoBean.setHorarioAberto(resultSet.getBoolean("agd_horarioaberto"));
						agendamentoBean.setObservacao(resultSet.getString("agd_observacao"));
						agendamentoBean.setDataHoraEmColeta(resultSet.getTimestamp("agd_datahoraemcoleta"));
						agendamentoBean.setDataHoraFinalizado(resultSet.getTimestamp("agd_datahorafinalizado"));
						// A NULL origin column reads as 0, meaning the scheduling is not a
						// rescheduled copy.
						agendamentoBean.setAgendamentoOrigem(resultSet.getInt("agd_codigoorigem"));
						agendamentoBean.setDataBloqueado(resultSet.getTimestamp("agd_databloqueado"));
						agendamentoBean.setDataHorarioAnexado(resultSet.getTimestamp("agd_datahorarioanexado"));
						agendamentoBean.setRequisicao(requisicaoVO.getCodigo() > 0 ? requisicaoVO : null);
						agendamentoBean.setSalaAtendimento(salaAtendimentoVO);

						agendamentoBean.setDataHoraCancelamento(resultSet.getTimestamp("agd_datahoracancelamento"));

						// Link beans are rebuilt only for unblocked rows that have a scheduling
						// code. The helper reads the exams from the requisition just set on the
						// bean.
						if (!resultSet.getBoolean("agd_bloqueado") && !Funcoes.textoVazio(codigoAgendamento)) {
							agendamentoExameRequisicaoBean.addAll(getDadosAgendamentoExameRequisicao(exames, agendamentoBean));
						}
						agendamentoBean.setAgendamentoExameRequisicaoBean(agendamentoExameRequisicaoBean);

						UsuarioVO usuarioVO = new UsuarioVO();
						// This user block and the six after it follow one pattern: an empty code
						// for that role leaves the field null, and otherwise a UsuarioVO is filled
						// from the aliased columns and tied to this row's branch.
						if( Funcoes.textoVazio(resultSet.getString("usuarioCodigo")) ) {
							usuarioVO = null;
						}
						else {
							usuarioVO.setFilial(filialVO);
							usuarioVO.setCodigo(resultSet.getString("usuarioCodigo"));
							usuarioVO.setNome(resultSet.getString("usuarioNome"));
							usuarioVO.setDescricao(resultSet.getString("usuarioDescricao"));
							usuarioVO.setAssinatura(resultSet.getString("usuarioAss"));
						}
						agendamentoBean.setUsuario(usuarioVO);

						UsuarioVO usuarioVOCancelamento = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_cancelamentoCodigo")) ) {
							usuarioVOCancelamento = null;
						}
						else {
							usuarioVOCancelamento.setFilial(filialVO);
							usuarioVOCancelamento.setCodigo(resultSet.getString("user_cancelamentoCodigo"));
							usuarioVOCancelamento.setNome(resultSet.getString("user_cancelamentoNome"));
							usuarioVOCancelamento.setDescricao(resultSet.getString("user_cancelamentoDescricao"));
							usuarioVOCancelamento.setAssinatura(resultSet.getString("user_cancelamentoAss"));
						}
						agendamentoBean.setUsuarioCancelamento(usuarioVOCancelamento);

						UsuarioVO usuarioVOFinalizado = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_finalizadoCodigo")) ) {
							usuarioVOFinalizado = null;
						}
						else {
							usuarioVOFinalizado.setFilial(filialVO);
							usuarioVOFinalizado.setCodigo(resultSet.getString("user_finalizadoCodigo"));
							usuarioVOFinalizado.setNome(resultSet.getString("user_finalizadoNome"));
							usuarioVOFinalizado.setDescricao(resultSet.getString("user_finalizadoDescricao"));
							usuarioVOFinalizado.setAssinatura(resultSet.getString("user_finalizadoAss"));
						}
						agendamentoBean.setUsuarioFinalizado(usuarioVOFinalizado);

						UsuarioVO usuarioVOColeta = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_em_coletaCodigo")) ) {
							usuarioVOColeta = null;
						}
						else {
							usuarioVOColeta.setFilial(filialVO);
							usuarioVOColeta.setCodigo(resultSet.getString("user_em_coletaCodigo"));
							usuarioVOColeta.setNome(resultSet.getString("user_em_coletaNome"));
							usuarioVOColeta.setDescricao(resultSet.getString("user_em_coletaDescricao"));
							usuarioVOColeta.setAssinatura(resultSet.getString("user_em_coletaAss"));
						}
						agendamentoBean.setUsuarioEmColeta(usuarioVOColeta);

						UsuarioVO usuarioVORemarcado = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_remarcadoCodigo")) ) {
							usuarioVORemarcado = null;
						}
						else {
							usuarioVORemarcado.setFilial(filialVO);
							usuarioVORemarcado.setCodigo(resultSet.getString("user_remarcadoCodigo"));
							usuarioVORemarcado.setNome(resultSet.getString("user_remarcadoNome"));
							usuarioVORemarcado.setDescricao(resultSet.getString("user_remarcadoDescricao"));
							usuarioVORemarcado.setAssinatura(resultSet.getString("user_remarcadoAss"));
						}
						agendamentoBean.setUsuarioRemarcado(usuarioVORemarcado);

						UsuarioVO usuarioVOAnexado = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_anexadoCodigo")) ) {
							usuarioVOAnexado = null;
						}
						else {
							usuarioVOAnexado.setFilial(filialVO);
							usuarioVOAnexado.setCodigo(resultSet.getString("user_anexadoCodigo"));
							usuarioVOAnexado.setNome(resultSet.getString("user_anexadoNome"));
							usuarioVOAnexado.setDescricao(resultSet.getString("user_anexadoDescricao"));
							usuarioVOAnexado.setAssinatura(resultSet.getString("user_anexadoAss"));
						}
						agendamentoBean.setUsuarioHorarioAnexado(usuarioVOAnexado);

						UsuarioVO usuarioVOBLoqueado = new UsuarioVO();
						if( Funcoes.textoVazio(resultSet.getString("user_bloqueadoCodigo")) ) {
							usuarioVOBLoqueado = null;
						}
						else {
							usuarioVOBLoqueado.setFilial(filialVO);
							usuarioVOBLoqueado.setCodigo(resultSet.getString("user_bloqueadoCodigo"));
							usuarioVOBLoqueado.setNome(resultSet.getString("user_bloqueadoNome"));
							usuarioVOBLoqueado.setDescricao(resultSet.getString("user_bloqueadoDescricao"));
							usuarioVOBLoqueado.setAssinatura(resultSet.getString("user_bloqueadoAss"));
						}
						agendamentoBean.setUsuarioBloqueado(usuarioVOBLoqueado);

						// Adding to a HashSet means any duplicate handling depends on how
						// AgendamentoBean defines equals and hashCode.
						agendamentos.add(agendamentoBean);
					}while (resultSet.next());
				}
			}
		}finally {
			// The result set is closed even when mapping throws. The statement is closed only
			// after a normal return from the try.
			if (resultSet != null) {
				resultSet.close();
			}
		}
		if (st != null) {
			st.close();
		}
		return agendamentos;
	}

	/**
	 * Builds the link rows for a scheduling from its requisition. There is one per main exam, with
	 * the main requisition code, then one per multi-guide exam with that exam's own requisition
	 * code. This is the same shape remarcarAgendamento writes, so the two must stay in step.
	 */
	private ArrayList<AgendamentoExameRequisicaoBean> getDadosAgendamentoExameRequisicao(ArrayList<ExameRequisicaoVO> exames,AgendamentoBean agendamentoBean) {

		ArrayList<AgendamentoExameRequisicaoBean> agendamentoExameRequisicao = new ArrayList<>();
		RequisicaoVO requisicao = agendamentoBean.getRequisicao();

		for (int i = 0; i < requisicao.getExames().size(); i++) {
			ExameRequisicaoVO exameRequisicaoVO = requisicao.getExames().get(i);
			AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
			agendamentoExameRequisicaoBean.setFilial(agendamentoBean.getFilial());
			agendamentoExameRequisicaoBean.setCodigo(agendamentoBean.getCodigo());
			agendamentoExameRequisicaoBean.setRequisicao(requisicao.getCodigo());
			agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
			agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
			agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);			
		}

		Integer[] mult = requisicao.getRequisicoesMultiguia();

		// Multi-guide exams are read only when the requisition has a non-null array of multi-guide
		// codes. buscaAgendamentosPorData fills that list whenever the array is non-empty.
		if(mult != null) {

			for (int i = 0; i < requisicao.getExamesMultiguia().size(); i++) {
				ExameRequisicaoVO exameRequisicaoVO = requisicao.getExamesMultiguia().get(i);
				AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
				agendamentoExameRequisicaoBean.setFilial(agendamentoBean.getFilial());
				agendamentoExameRequisicaoBean.setCodigo(agendamentoBean.getCodigo());
				agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
				agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
				agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
				agendamentoExameRequisicao.add(agendamentoExameRequisicaoBean);
			}
		}

		return agendamentoExameRequisicao;

	}

	/**
	 * Counts the bookings of a room that start at exactly the minute of data, including those in A
	 * and F. The time is formatted down to the minute and given zero seconds, so 14:30:47 is
	 * queried as 14:30:00. This matches only because insert stores scheduled times with their
	 * seconds cleared.
	 */
	public int getQuantidadeAgendamentosDataHora(String filial, SalaAtendimentoVO salaAtendimento, Date data) throws Exception {
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, new StringBuilder().append(" select count(1) as quantidade from agendamento where fil_codigo = ").append(Integer.parseInt(filial.trim()))
					.append(" and sal_codigo = ").append(String.valueOf(salaAtendimento.getCodigo())).append(" and agd_datahoraagenda = '")
					.append(Funcoes.formataData("yyyy-MM-dd HH:mm", data)).append(":00' and agd_situacao NOT IN ('").append("C")
					.append("', '").append("R").append("') ").toString());
			// count(1) normally returns one row. The 0 covers an empty result.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt("quantidade");
		} finally {
			// The nested finally closes the statement even if closing the result set throws.
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (st != null) {
					st.close();
				}
			}
		}
	}

	/**
	 * C removes the booking from the day list and the slot count. The cancelling user and time
	 * come from the caller, not from the clock.
	 */
	public void cancelarAgendamento(AbstractThreadBean bean, String filial, UsuarioVO usuario, Date dataCancelamento) throws Exception {
		if (bean != null) {
			AgendamentoBean tmp = (AgendamentoBean) bean;
			tmp.setUsuarioCancelamento(usuario);
			tmp.setDataHoraCancelamento(dataCancelamento);
			tmp.setSituacao("C");
			dao.update(bean, filial);
		}
	}

	/**
	 * Unlike cancelarAgendamento, this takes the timestamp from the clock at call time.
	 */
	public void finalizarAgendamento(AbstractThreadBean bean, String filial, UsuarioVO usuario) throws Exception {
		if (bean != null) {
			AgendamentoBean tmp = (AgendamentoBean) bean;
			tmp.setUsuarioFinalizado(usuario);
			tmp.setDataHoraFinalizado(new Date());
			// The given user and the current time are recorded as the finalizing user and time.
			// Situação F still appears in the day list and the slot count.
			tmp.setSituacao("F");
			dao.update(bean, filial);
		}
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Looks up a single scheduling by the column/value pairs in chaves. getVO below does the same
	 * for the lighter VO.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException{
		return ((AgendamentoDao)dao).getBean(chaves);
	}

	public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException{
		return ((AgendamentoDao)dao).getVO(chaves);
	}

	/**
	 * Passes the requisition to the DAO's buscaAgendamento and returns its int result unchanged.
	 */
	public int pesquisaAgendamento(RequisicaoVO requisicaoVO) throws ThreadDaoException, SQLException{
		return ((AgendamentoDao)dao).buscaAgendamento(requisicaoVO);
	}

	/**
	 * Links one exam to an existing scheduling, using the exam's own requisition code so that
	 * multi-guide exams also link correctly. The row goes to Variaveis.filialPadrao, and
	 * Conexao.arquivaSQL is called only after the insert returns.
	 */
	public void adicionarExamesAgendamento( AgendamentoBean agendamento, ExameRequisicaoVO exameRequisicaoVO) throws Exception {
		AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
		agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
		agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
		agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
		agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
		agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
		AgendamentoService service = new AgendamentoService();
		service.insertAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
		Conexao.arquivaSQL();
	}

	/**
	 * Mirror of adicionarExamesAgendamento. The link is identified by branch, scheduling,
	 * requisition, exam and material, so the values must match those used when the link was
	 * inserted.
	 */
	public void deletarExamesAgendamento( AgendamentoBean agendamento, ExameRequisicaoVO exameRequisicaoVO) throws Exception {
		AgendamentoExameRequisicaoBean agendamentoExameRequisicaoBean = new AgendamentoExameRequisicaoBean();
		agendamentoExameRequisicaoBean.setFilial(agendamento.getFilial());
		agendamentoExameRequisicaoBean.setCodigo(agendamento.getCodigo());
		agendamentoExameRequisicaoBean.setRequisicao(exameRequisicaoVO.getRequisicao());
		agendamentoExameRequisicaoBean.setExame(exameRequisicaoVO.getExame().getCodigo());
		agendamentoExameRequisicaoBean.setMaterial(exameRequisicaoVO.getMaterial().getCodigo());
		AgendamentoService service = new AgendamentoService();
		service.deleteAgendamentoExame(agendamentoExameRequisicaoBean, agendamento.getCodigo(), Variaveis.filialPadrao, null);
		Conexao.arquivaSQL();
	}
}
