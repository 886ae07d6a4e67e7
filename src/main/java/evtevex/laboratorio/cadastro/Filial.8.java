package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.ControlaTempoInativo;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.service.cadastro.FilialService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;

public class Filial extends FrmCadPadrao implements ActionListener {

	private TTextField txtCodigo = new TTextField(5, 1);
	private JCheckBox checkEnviarSms = ComponenteFactory.novoJCheckBox(
			"Enviar SMS", 'E', this);
	private List<DiaTituloFraseDTO> frasesWhatsappDiasAgendamento;
	private List<Registro> mensagemSMSAvisoAgendamento = null;
	
	private FilialService filialService = null;

	private void desativarAutoCopia() throws SQLException,
			SalvaDadosException {

		if (!Funcoes.textoVazio(txtCodigo.getText())) {
			filialService.desativarAutoCopia(txtCodigo.getText());
		}
	}

	private void removerSequenciasLabExterno(Statement st, String filial) {
		StringBuilder buf = new StringBuilder();
		ResultSet rs = null, labExterno = null;

		Statement stament = Conexao.getStatement();

		try {
			labExterno = Conexao
					.executeQuery(
							st,
							"select lae_codigo as codigoLabExterno from labexterno where fil_codigo = "
									+ filial);

			st = Conexao.getStatementTratandoShutdown();

			while (labExterno.next()) {
				buf.setLength(0);
				buf.append("select c.relname from pg_class c ");
				buf.append("where c.relname = 'codigolote_").append(filial)
						.append("_");
				buf.append(labExterno.getInt("codigoLabExterno")).append(
						"_sequence'");

				rs = Conexao.executeQuery(stament, buf.toString());

				// remove a sequence do lote apenas se ela existir
				if (rs.next()) {
					Conexao.execute(filial, st,
							"drop sequence codigolote_" + filial + "_"
									+ labExterno.getInt("codigoLabExterno")
									+ "_sequence");
				}
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
	}

	private void criaSequencias(Statement st, String filial)
			throws SQLException {
		boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		// historico nao
		ArrayList<String> sequencias = new ArrayList<String>();
		sequencias.add("prazoentrega_" + filial + "_sequence");
		sequencias.add("materialcoleta_" + filial + "_sequence");
		sequencias.add("cidades_" + filial + "_sequence");
		sequencias.add("recipientes_" + filial + "_sequence");
		sequencias.add("metodologia_" + filial + "_sequence");
		sequencias.add("layout_" + filial + "_sequence");
		sequencias.add("medicamentos_" + filial + "_sequence");
		sequencias.add("principios_" + filial + "_sequence");
		sequencias.add("situacao_" + filial + "_sequence");
		sequencias.add("tipomaterial_" + filial + "_sequence");
		sequencias.add("tipousuario_" + filial + "_sequence");
		sequencias.add("tabelaprecoexames_" + filial + "_sequence");
		sequencias.add("especialidades_" + filial + "_sequence");
		sequencias.add("prioridade_" + filial + "_sequence");
		sequencias.add("historicopadrao_" + filial + "_sequence");
		sequencias.add("contacorrente_" + filial + "_sequence");
		sequencias.add("convenios_" + filial + "_sequence");
		sequencias.add("material_" + filial + "_sequence");
		sequencias.add("setores_" + filial + "_sequence");
		sequencias.add("interface_" + filial + "_sequence");
		sequencias.add("exportaweb_" + filial + "_sequence");
		sequencias.add("paciente_" + filial + "_sequence");
		sequencias.add("requisicao_" + filial + "_sequence");
		sequencias.add("lanctocaixa_" + filial + "_sequence");
		sequencias.add("planoconta_" + filial + "_sequence");
		sequencias.add("fatura_" + filial + "_sequence");
		sequencias.add("contrasenha_" + filial + "_sequence");
		sequencias.add("exportafiliais_" + filial + "_sequence");
		sequencias.add("exportaapoio_" + filial + "_sequence");
		sequencias.add("log_" + filial + "_sequence");
		sequencias.add("logoffline_" + filial + "_sequence");
		sequencias.add("labexterno_" + filial + "_sequence");
		sequencias.add("geladeiras_" + filial + "_sequence");
		sequencias.add("geladeirastemperaturas_" + filial + "_sequence");
		sequencias.add("estantes_" + filial + "_sequence");
		sequencias.add("raca_" + filial + "_sequence");
		sequencias.add("especie_" + filial + "_sequence");
		sequencias.add("formapagto_" + filial + "_sequence");
		sequencias.add("centrocusto_" + filial + "_sequence");
		sequencias.add("motivoscancelamentos_" + filial + "_sequence");
		sequencias.add("receberpagar_" + filial + "_sequence");
		sequencias.add("entidade_" + filial + "_sequence");
		sequencias.add("notafiscal_" + filial + "_sequence");
		sequencias.add("servico_" + filial + "_sequence");
		sequencias.add("embalagemproduto_" + filial + "_sequence");
		sequencias.add("baixa_" + filial + "_sequence");
		sequencias.add("loteapoio_" + filial + "_sequence");
		sequencias.add("cotacao_" + filial + "_sequence");
		sequencias.add("conferenciaentrada_" + filial + "_sequence");
		sequencias.add("lanctoestoque_" + filial + "_sequence");
		sequencias.add("conferenciaestoque_" + filial + "_sequence");
		sequencias.add("estoquemanual_" + filial + "_sequence");
		sequencias.add("requisicaoestoque_" + filial + "_sequence");
		sequencias.add("orcamento_" + filial + "_sequence");
		sequencias.add("transferenciaestoque_" + filial + "_sequence");
		sequencias.add("montagemkit_" + filial + "_sequence");
		sequencias.add("celulaestoque_" + filial + "_sequence");
		sequencias.add("rota_" + filial + "_sequence");
		sequencias.add("materialenviado_" + filial + "_sequence");
		sequencias.add("materialidentificado_" + filial + "_sequence");
		sequencias.add("examerequisicaosetor_" + filial + "_sequence");
		sequencias.add("examerequisicaohistoricolaudo_" + filial + "_sequence");
		sequencias.add("exportaintegracaohospital_" + filial + "_sequence");
		sequencias.add("solicitarsoroteca_" + filial + "_sequence");
		sequencias.add("contrassenharequisicao_" + filial + "_sequence");
		sequencias.add("agendamento_" + filial + "_sequence");
		sequencias.add("salaatendimento_" + filial + "_sequence");
		sequencias.add("tipomaterialcoleta_" + filial + "_sequence");
		sequencias.add("motivoalteracao_" + filial + "_sequence");
		sequencias.add("motivocontato_" + filial + "_sequence");
		sequencias.add("requisicaolog_" + filial + "_sequence");
		sequencias.add("materiallote_" + filial + "_sequence");
		sequencias.add("materiallotehistorico_" + filial + "_sequence");
		sequencias.add("requisicaoweb_" + filial + "_sequence");
		sequencias.add("examerequisicaohash_" + filial + "_sequence");
		sequencias.add("identificadorlamina_" + filial + "_sequence");
		sequencias.add("banhomaria_" + filial + "_sequence");
		sequencias.add("acaonaoconformidade_" + filial + "_sequence");
		sequencias
				.add("procedencianaoconformidade_" + filial + "_sequence");
		sequencias.add("logsms_" + filial + "_sequence");
		sequencias.add("logemail_" + filial + "_sequence");
		sequencias.add("logpushapp_" + filial + "_sequence");
		sequencias.add("pais_" + filial + "_sequence");
		sequencias.add("lotefilial_" + filial + "_sequence");
		sequencias
				.add("origemnaoconformidade_" + filial + "_sequence");
		sequencias.add("taxa_" + filial + "_sequence");
		sequencias.add("categoriaprodutoalimentos_" + filial + "_sequence");
		sequencias.add("produtoalimentos_" + filial + "_sequence");
		sequencias.add("motivorecoleta_" + filial + "_sequence");
		sequencias.add("agendamentoexamerequisicao_" + filial + "_sequence");
		sequencias.add("termoconsentimento_" + filial + "_sequence");
		sequencias.add("historicoregistrocontato_" + filial + "_sequence");
		sequencias.add("tiponaoconformidade_" + filial + "_sequence");
				
		for (String seq : sequencias) {
			st.execute("create sequence " + seq);
			st.execute("grant usage, select on sequence public." + seq
					+ " to jalise");
		}

		if (contando) {
			ControlaTempoInativo.iniciar();
		}
	}

	private void removeSequencias(Statement st, String filial)
			throws SQLException {
		boolean contando = ControlaTempoInativo.contando();

		if (contando) {
			ControlaTempoInativo.parar();
		}

		st.execute("drop sequence historicos_" + filial + "_sequence");
		st.execute("drop sequence prazoentrega_" + filial + "_sequence");
		st.execute("drop sequence materialcoleta_" + filial + "_sequence");
		st.execute("drop sequence cidades_" + filial + "_sequence");
		st.execute("drop sequence recipientes_" + filial + "_sequence");
		st.execute("drop sequence metodologia_" + filial + "_sequence");
		st.execute("drop sequence layout_" + filial + "_sequence");
		st.execute("drop sequence medicamentos_" + filial + "_sequence");
		st.execute("drop sequence principios_" + filial + "_sequence");
		st.execute("drop sequence situacao_" + filial + "_sequence");
		st.execute("drop sequence tipomaterial_" + filial + "_sequence");
		st.execute("drop sequence tipousuario_" + filial + "_sequence");
		st
				.execute("drop sequence tabelaprecoexames_" + filial
						+ "_sequence");
		st.execute("drop sequence especialidades_" + filial + "_sequence");
		st.execute("drop sequence prioridade_" + filial + "_sequence");
		st.execute("drop sequence historicopadrao_" + filial + "_sequence");
		st.execute("drop sequence contacorrente_" + filial + "_sequence");
		st.execute("drop sequence convenios_" + filial + "_sequence");
		st.execute("drop sequence material_" + filial + "_sequence");
		st.execute("drop sequence setores_" + filial + "_sequence");
		st.execute("drop sequence interface_" + filial + "_sequence");
		st.execute("drop sequence exportaweb_" + filial + "_sequence");
		st.execute("drop sequence paciente_" + filial + "_sequence");
		st.execute("drop sequence requisicao_" + filial + "_sequence");
		st.execute("drop sequence lanctocaixa_" + filial + "_sequence");
		st.execute("drop sequence planoconta_" + filial + "_sequence");
		st.execute("drop sequence fatura_" + filial + "_sequence");
		st.execute("drop sequence contrasenha_" + filial + "_sequence");
		st.execute("drop sequence exportafiliais_" + filial + "_sequence");
		st.execute("drop sequence exportaapoio_" + filial + "_sequence");
		st.execute("drop sequence log_" + filial + "_sequence");
		st.execute("drop sequence logoffline_" + filial + "_sequence");
		st.execute("drop sequence labexterno_" + filial + "_sequence");
		st.execute("drop sequence geladeiras_" + filial + "_sequence");
		st.execute("drop sequence geladeirastemperaturas_" + filial
				+ "_sequence");
		st.execute("drop sequence estantes_" + filial + "_sequence");
		st.execute("drop sequence raca_" + filial + "_sequence");
		st.execute("drop sequence especie_" + filial + "_sequence");
		st.execute("drop sequence formapagto_" + filial + "_sequence");
		st.execute("drop sequence centrocusto_" + filial + "_sequence");
		st
				.execute("drop sequence motivoscancelamentos_" + filial
						+ "_sequence");
		st.execute("drop sequence receberpagar_" + filial + "_sequence");
		st.execute("drop sequence entidade_" + filial + "_sequence");
		st.execute("drop sequence notafiscal_" + filial + "_sequence");
		st.execute("drop sequence servico_" + filial + "_sequence");
		st
				.execute("drop sequence embalagemproduto_" + filial
						+ "_sequence");
		st.execute("drop sequence baixa_" + filial + "_sequence");
		st.execute("drop sequence loteapoio_" + filial + "_sequence");
		st.execute("drop sequence cotacao_" + filial + "_sequence");
		st
				.execute("drop sequence conferenciaentrada_" + filial
						+ "_sequence");
		st.execute("drop sequence lanctoestoque_" + filial + "_sequence");
		st.execute("drop sequence conferenciaestoque_" + filial
				+ "_sequence");
		st.execute("drop sequence estoquemanual_" + filial + "_sequence");
		st.execute("drop sequence requisicaoestoque_" + filial + "_sequence");
		st.execute("drop sequence orcamento_" + filial + "_sequence");
		st.execute("drop sequence transferenciaestoque_" + filial
				+ "_sequence");
		st.execute("drop sequence montagemkit_" + filial + "_sequence");
		st.execute("drop sequence celulaestoque_" + filial + "_sequence");
		st.execute("drop sequence rota_" + filial + "_sequence");
		st
				.execute("drop sequence materialenviado_" + filial
						+ "_sequence");
		st.execute("drop sequence materialidentificado_" + filial
				+ "_sequence");
		st.execute("drop sequence examerequisicaosetor_" + filial
				+ "_sequence");
		st.execute("drop sequence examerequisicaohistoricolaudo_" + filial
				+ "_sequence");
		st.execute("drop sequence exportaintegracaohospital_" + filial
				+ "_sequence");
		st
				.execute("drop sequence solicitarsoroteca_" + filial
						+ "_sequence");
		st.execute("drop sequence contrassenharequisicao_" + filial
				+ "_sequence");
		st.execute("drop sequence agendamento_" + filial + "_sequence");
		st.execute("drop sequence salaatendimento_" + filial + "_sequence");
		st.execute("drop sequence tipomaterialcoleta_" + filial + "_sequence");
		st.execute("drop sequence motivoalteracao_" + filial + "_sequence");
		st.execute("drop sequence motivocontato_" + filial + "_sequence");
		st.execute("drop sequence requisicaolog_" + filial + "_sequence");
		st.execute("drop sequence materiallote_" + filial + "_sequence");
		st.execute("drop sequence materiallotehistorico_" + filial
				+ "_sequence");
		st.execute("drop sequence requisicaoweb_" + filial + "_sequence");
		st.execute("drop sequence examerequisicaohash_" + filial + "_sequence");
		st.execute("drop sequence identificadorlamina_" + filial + "_sequence");
		st.execute("drop sequence banhomaria_" + filial + "_sequence");
		st
				.execute("drop sequence acaonaoconformidade_" + filial
						+ "_sequence");
		st.execute("drop sequence procedencianaoconformidade_" + filial
				+ "_sequence");
		st.execute("drop sequence logsms_" + filial + "_sequence");
		st.execute("drop sequence logemail_" + filial + "_sequence");
		st.execute("drop sequence logpushapp_" + filial + "_sequence");
		st.execute("drop sequence pais_" + filial + "_sequence");
		st.execute("drop sequence lotefilial_" + filial + "_sequence");
		st
				.execute("drop sequence origemnaoconformidade_" + filial
						+ "_sequence");
		st.execute("drop sequence taxa_" + filial + "_sequence");
		st.execute("drop sequence produtoalimentos_" + filial + "_sequence");
		st.execute("drop sequence categoriaprodutoalimentos_" + filial
				+ "_sequence");
		st.execute("drop sequence motivorecoleta_" + filial + "_sequence");
		st	.execute("drop sequence agendamentoexamerequisicao_" + filial + "_sequence");
		st.execute("drop sequence termoconsentimento_" + filial + "_sequence");
		st.execute("drop sequence historicoregistrocontato_" + filial + "_sequence");
		st.execute("drop sequence tiponaoconformidade_" + filial + "_sequence");	
		
		if (contando) {
			ControlaTempoInativo.iniciar();
		}
	}

	private void salvaAvisoAgendamento() {
				
		if (!Funcoes.textoVazio(txtCodigo.getText()) && checkEnviarSms.isSelected() && mensagemSMSAvisoAgendamento != null &&  !mensagemSMSAvisoAgendamento.isEmpty()){
			
			removeAvisoAgendamento();
			
			for ( Registro reg: mensagemSMSAvisoAgendamento ) {				
				
				StringBuilder buf = new StringBuilder();
				
				buf.append(" INSERT INTO fraseagendamentosms ");
				buf.append("  (fil_codigo, frg_dias, frg_mensagem) ");
				buf.append("  VALUES (").append(txtCodigo.getText());
				buf.append(" , ").append(reg.getValor("dias"));			
				buf.append(" , '").append(String.valueOf(reg.getValor("mensagem")).replace("'", "''")).append("')");
				
				Statement st = Conexao.getStatement();
				
				try {
				
					Conexao.execute(txtCodigo.getText(), st, buf.toString());
				
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage() , e.getStackTrace());
				} finally {
					Conexao.fecharStatement(st);
				}
				
			}
					
		}
				
		
	}
	
	private void removeAvisoAgendamento() {
	
			StringBuilder buf = new StringBuilder();
						
			buf.append("DELETE FROM fraseagendamentosms WHERE fil_codigo = ").append(txtCodigo.getText());			
			
			Statement st = Conexao.getStatement();
			
			try {
			
				Conexao.execute(txtCodigo.getText(), st, buf.toString());
			
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, e.getMessage() , e.getStackTrace());
				return;
			} finally {
				Conexao.fecharStatement(st);
			}
	}
	
	private ArrayList<Integer> buscaDiasConfiguradosAgendamento() {

		ArrayList<Integer> diasAgendamento = new ArrayList<Integer>();

		StringBuilder buf = new StringBuilder();

		buf.append(" SELECT frg_dias ");
		buf.append(" FROM fraseagendamentosms ");
		buf.append(" WHERE fil_codigo = ").append(txtCodigo.getText());
		buf.append(" ORDER BY frg_dias ASC ");

		Statement st = Conexao.getStatement();

		try {

			ResultSet rs = Conexao.executeQuery(st, buf.toString());

			while (rs.next()) {
				diasAgendamento.add(rs.getInt("frg_dias"));
			}

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return diasAgendamento;
		} finally {
			Conexao.fecharStatement(st);
		}
		
		return diasAgendamento;
		
	}
	
	private ArrayList<Integer> buscaDiasConfiguradosAgendamentoWhatsApp() {

		ArrayList<Integer> diasAviso = new ArrayList<Integer>();
		
		if (!frasesWhatsappDiasAgendamento.isEmpty()) {
			for (DiaTituloFraseDTO d: frasesWhatsappDiasAgendamento) {
				diasAviso.add(d.getDia());
			}
		}		
		
		return diasAviso;
	}
	
	
}
