package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaIntegracaoHospital;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {
	/**Código da filial padrão.*/
	private String filialPadrao = Variaveis.filialPadrao;

	/**
	 * codigo is the value saved in the configuration XML; descricao is what the combo box shows.
	 */
	public static enum Versao {
		VERSAO_1(1, "Versão 1"),
		VERSAO_2(2, "Versão 2"),
		VERSAO_3(3, "Versão 3");

		int codigo = -1;
		String descricao = "";

		Versao(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		@Override
		public String toString() {
			return this.descricao;
		}

		/**
		 * Returns null when no constant has the given code.
		 */
		public static Versao getVersao(int codigo) {
			Versao versoes[] = Versao.values();
			for (int i = 0; i < versoes.length; i++) {
				if (versoes[i].codigo == codigo)
					return versoes[i];
			}
			return null;
		}

		public Integer getCodigo() {
			return codigo;
		}
	}

	public class ConfiguradorIntegracaoSigh extends JDialog implements ActionListener {
		DialogoFiltro dfUsuarioErro = DialogoFiltro.novaInstancia(this, "Pesquisando usuários");

		private Map<Integer, String[]> selecionadosdfUsuarioErro = new HashMap<Integer, String[]>();

		TTextField textIP = new TTextField(15);
		TTextField textPorta = new TTextField(5, 1);
		TTextField textNomeBanco = new TTextField(30);
		TTextField textUsuario = new TTextField(20);
		TTextField textSenha = new TTextField(15);
		TTextField textNomeIntegracao = new TTextField(30);
		TTextField textTempo = new TTextField(4, 1);
		TTextField textUsuarioEvtevex = new TTextField(50, 3);
		TTextField textMedico = new TTextField(50, 3);
		TTextField textUsuarioErro = new TTextField();
		TTextField textEmailErro = new TTextField();

		JLabel labelDescricaoUsuarioEvtevex = new JLabel();
		JLabel labelDescricaoMedico = new JLabel();

		JCheckBox checkIgnorarErros = new JCheckBox("Não interromper integração ao encontrar 'falhas'");
		JCheckBox checkExportarDadosRequisição = new JCheckBox("Exportar dados do SIGH ao cadastrar requisição");

		JButton buttonMedico = new JButton();
		JButton buttonUsuarioEvtevex = new JButton();
		JButton buttonUsuarioErro = new JButton();
		JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
		JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

		private JComboBox comboVersao = new JComboBox(new Object[] { Versao.VERSAO_1, Versao.VERSAO_2, Versao.VERSAO_3 });

		private boolean ok = false;
		private String conselhoMedico = null;
		private String numeroMedico = null;
		private String ufMedico = null;
		private boolean configurarServidor = false;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == buttonUsuarioEvtevex) {
				UsuarioVO usuario = (UsuarioVO) new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), new UsuarioVO(), "Buscando Usuário", false);
				if (usuario != null) {
					textUsuarioEvtevex.setText(usuario.getCodigo());
					labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
				}
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
			} else if (e.getSource() == buttonMedico) {
				Hashtable med = Pesquisas.medico(this, true);
				if (med != null && med.size() > 0) {
					conselhoMedico = (String) med.get("med_conselho");
					ufMedico = (String) med.get("med_uf");
					numeroMedico = (String) med.get("med_crm");
					textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);
					labelDescricaoMedico.setText((String) med.get("med_nome"));
				}
			} else if (e.getSource() == buttonUsuarioErro) {
				dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario", new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 150, 0 },
				 " fil_codigo = " + Variaveis.filialPadrao);

				dfUsuarioErro.setVisible(true);

				// The selection is taken only when the dialog was confirmed and slot 0 holds a
				// selection.
				if (dfUsuarioErro != null && dfUsuarioErro.getSelecionados(0) != null && dfUsuarioErro.ok()) {
					selecionadosdfUsuarioErro.put(0, dfUsuarioErro.getSelecionados(0));
					textUsuarioErro.setText(StringUtil.implode(dfUsuarioErro.getSelecionados(0), ";"));
				}
			} else if (e.getSource() == buttonSalvar) {
				if (validaCampos()) {
					ok = true;
					// Saved settings take effect only after the station restarts.
					Funcoes.mensagem(this, "A estação deve ser reiniciada para que novas configurações sejam aplicadas.", 2);
					setVisible(false);
				}
			} else if (e.getSource() == buttonCancelar) {
				ok = false;
				setVisible(false);
			}
		}

		private boolean validaCampos() {
			if (Funcoes.textoVazio(textIP)) {
				Funcoes.mensagem(this, "O endereço IP do Sigh deve ser informado.", 2);
				ScreenUtil.requisitarFoco(textIP);
				return false;
			} else if (!textIP.getText().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
				Funcoes.mensagem(this, "O endereço IP do Sigh é inválido.", 2);
				ScreenUtil.requisitarFoco(textIP);
				return false;
			} else if (Funcoes.textoVazio(textPorta)) {
				Funcoes.mensagem(this, "A porta do Sigh deve ser informada.", 2);
				ScreenUtil.requisitarFoco(textPorta);
				return false;
			} else if (Integer.parseInt(textPorta.getText()) > 65535) {
				Funcoes.mensagem(this, "A porta do Sigh deve ser menor ou igual a 65535.", 2);
				ScreenUtil.requisitarFoco(textPorta);
				return false;
			} else if (Funcoes.textoVazio(textNomeBanco)) {
				Funcoes.mensagem(this, "O nome do banco de dados do Sigh deve ser informado.", 2);
				ScreenUtil.requisitarFoco(textNomeBanco);
				return false;
			} else if (Funcoes.textoVazio(textNomeIntegracao)) {
				Funcoes.mensagem(this, "O nome da integração do Sigh deve ser informado.", 2);
				ScreenUtil.requisitarFoco(textNomeIntegracao);
				return false;
			} else if (Funcoes.textoVazio(textUsuario)) {
				Funcoes.mensagem(this, "O usuário do banco de dados do Sigh deve ser informado.", 2);
				ScreenUtil.requisitarFoco(textUsuario);
				return false;
			} else if (Funcoes.textoVazio(textSenha)) {
				Funcoes.mensagem(this, "A senha do banco de dados do Sigh deve ser informada.", 2);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			} else if (configurarServidor) {
				if (Funcoes.textoVazio(textTempo)) {
					Funcoes.mensagem(this, "O tempo de espera deve ser informado.", 2);
					ScreenUtil.requisitarFoco(textTempo);
					return false;
				} else if (Funcoes.textoVazio(textMedico) || labelDescricaoMedico.getText().equals("Não cadastrado")) {
					Funcoes.mensagem(this, "O médico do Evtevex deve ser informado.", 2);
					return false;
				} else if (Funcoes.textoVazio(textUsuarioErro)) {
					Funcoes.mensagem(this, "Informe o usuário de erro.", 2);
					return false;
				} else if (Funcoes.textoVazio(textEmailErro)) {
					Funcoes.mensagem(this, "O e-mail de erro.", 2);
					return false;
				} else if (!textEmailErro.isConteudoValido()) {
					Funcoes.mensagem(this, "Algum e-mail informado incorretamente verifique.", 2);
					return false;
				} else if (Funcoes.textoVazio(textUsuarioEvtevex) || labelDescricaoUsuarioEvtevex.getText().equals("Não cadastrado")) {
					Funcoes.mensagem(this, "O usuário do Evtevex deve ser informado.", 2);
					ScreenUtil.requisitarFoco(textUsuarioEvtevex);
					return false;
				}
			}
			return true;
		}

		public boolean ok() {
			return ok;
		}

		/**
		 * The mode flag decides which tags are read. Both branches load the connection fields, and
		 * only the server branch also loads timing, users, physician, version and the check boxes.
		 */
		public void setXML(String xml) {
			// Se xml não é nulo e a configuração é do servidor
			if (xml != null && configurarServidor) {
				textIP.setText(StringUtil.getValor(xml, "IpBD", true));
				textPorta.setText(StringUtil.getValor(xml, "PortaBD", true));
				textNomeBanco.setText(StringUtil.getValor(xml, "NomeBD", true));
				textUsuario.setText(StringUtil.getValor(xml, "UsuarioConexao", true));
				textSenha.setText(StringUtil.getValor(xml, "SenhaConexao", true));
				textNomeIntegracao.setText(StringUtil.getValor(xml, "NomeIntegracao", true));
				textTempo.setText(StringUtil.getValor(xml, "TempoIntegracao", true));
				textUsuarioEvtevex.setText(StringUtil.getValor(xml, "UsuarioEvtevex", true));
				String valorIgnorarErros = StringUtil.getValor(xml, "IgnorarErros");
				// When the IgnorarErros tag is absent or empty, the box defaults to checked.
				// getXML always writes "true" or "false", so this default only affects
				// configurations that lack the tag.
				checkIgnorarErros.setSelected(Funcoes.textoVazio(valorIgnorarErros) ? true : StringUtil.getBoolean(xml, "IgnorarErros"));
				String usuariosErro = StringUtil.getValor(xml, "UsuarioErro", true);
				textUsuarioErro.setText(StringUtil.getValor(xml, "UsuarioErro", true));
				String versao = StringUtil.getValor(xml, "versao", true);
				checkExportarDadosRequisição.setSelected(StringUtil.getBoolean(xml, "ExportarRequisicao"));

				// getVersao returns null for a code with no matching constant.
				if (!Funcoes.textoVazio(versao))
					comboVersao.setSelectedItem(Versao.getVersao(Integer.parseInt(versao)));

				if (!Funcoes.textoVazio(usuariosErro)) {
					// UsuarioErro is stored as a semicolon-joined list (see the implode when
					// selecting). For example, "1;7" becomes {"1","7"} in slot 0, so the filter
					// dialog opens with those users preselected.
					selecionadosdfUsuarioErro.put(0, usuariosErro.split(";"));
				}

				if (!Funcoes.textoVazio(StringUtil.getValor(xml, "EmailErro", true)))
					textEmailErro.setText(StringUtil.getValor(xml, "EmailErro", true));

				conselhoMedico = StringUtil.getValor(xml, "ConselhoMedico", true);
				ufMedico = StringUtil.getValor(xml, "UFMedico", true);
				numeroMedico = StringUtil.getValor(xml, "NumeroMedico", true);

				textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);

				UsuarioVO usuario = null;

				// Any failure here, including a lookup that yields no user, marks the user as "Não
				// cadastrado", which validaCampos then refuses.
				try {
					usuario = (UsuarioVO) new UsuarioService().getVO(StringUtil.getValor(xml, "UsuarioEvtevex", true));
					labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
				} catch (Exception e) {
					labelDescricaoUsuarioEvtevex.setText("Não cadastrado");
				}

				try {
					if (!Funcoes.textoVazio(StringUtil.getValor(xml, "UsuarioErro", true)))
						usuario = (UsuarioVO) new UsuarioService().getVO(StringUtil.getValor(xml, "UsuarioErro", true));
				} catch (Exception e) {
				}

				// Only an exception sets "Não cadastrado". If the query runs but finds no row, the
				// label keeps whatever text it already had.
				try {
					StringBuilder buf = new StringBuilder();
					buf.append(" select med_nome ");
					buf.append("   from medico ");
					buf.append("  where med_uf = ").append(getTextoSql(StringUtil.getValor(xml, "UFMedico", true)));
					buf.append("    and med_conselho = ").append(getTextoSql(StringUtil.getValor(xml, "ConselhoMedico", true)));
					buf.append("    and med_crm = ").append(getTextoSql(StringUtil.getValor(xml, "NumeroMedico", true)));
					buf.append("    and fil_codigo = ").append(filialPadrao);
					// The statement is closed in finally, so it is released even when the query
					// throws.
					Statement stAux = ConexaoTemporaria.getStatement();
					try {
						ResultSet rs = ConexaoTemporaria.executeQuery(stAux, buf.toString());

						if (rs.next()) {
							labelDescricaoMedico.setText(rs.getString("med_nome"));
						}
					} finally {
						ConexaoTemporaria.fecharStatement(stAux);
					}
				} catch (Exception e) {
					labelDescricaoMedico.setText("Não cadastrado");
				}
			} else if (xml != null && !configurarServidor) {
				textIP.setText(StringUtil.getValor(xml, "IpBD", true));
				textPorta.setText(StringUtil.getValor(xml, "PortaBD", true));
				textNomeBanco.setText(StringUtil.getValor(xml, "NomeBD", true));
				textUsuario.setText(StringUtil.getValor(xml, "UsuarioConexao", true));
				textSenha.setText(StringUtil.getValor(xml, "SenhaConexao", true));
				textNomeIntegracao.setText(StringUtil.getValor(xml, "NomeIntegracao", true));
			}
		}

		/**
		 * Connection tags and both check boxes are always written. Server-only tags are added only
		 * in server mode, mirroring what setXML reads back.
		 */
		public String getXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append("IntegracaoHospital").append(">");
			buf.append("<").append("NomeIntegracaoHospital").append(">").append(getNomeIntegracaoHospital()).append("</").append("NomeIntegracaoHospital").append(">");
			buf.append(StringUtil.getTag("IpBD", textIP.getText()));
			buf.append(StringUtil.getTag("PortaBD", textPorta.getText()));
			buf.append(StringUtil.getTag("NomeBD", textNomeBanco.getText()));
			buf.append(StringUtil.getTag("UsuarioConexao", textUsuario.getText()));
			buf.append(StringUtil.getTag("SenhaConexao", textSenha.getText()));
			buf.append(StringUtil.getTag("NomeIntegracao", textNomeIntegracao.getText()));
			buf.append(StringUtil.getTag("IgnorarErros", checkIgnorarErros.isSelected() ? "true" : "false"));
			buf.append(StringUtil.getTag("ExportarRequisicao", checkExportarDadosRequisição.isSelected() ? "true" : "false"));

			if (configurarServidor) {
				buf.append(StringUtil.getTag("TempoIntegracao", textTempo.getText()));
				buf.append(StringUtil.getTag("UsuarioEvtevex", textUsuarioEvtevex.getText()));
				buf.append(StringUtil.getTag("NumeroMedico", numeroMedico));
				buf.append(StringUtil.getTag("ConselhoMedico", conselhoMedico));
				buf.append(StringUtil.getTag("UFMedico", ufMedico));
				buf.append(StringUtil.getTag("UsuarioErro", textUsuarioErro.getText()));
				buf.append(StringUtil.getTag("EmailErro", textEmailErro.getText()));
				// The numeric codigo is persisted, not the description. For example, VERSAO_2 is
				// stored as "2", and getVersao(2) maps it back.
				buf.append(StringUtil.getTag("versao", String.valueOf(((Versao) comboVersao.getSelectedItem()).codigo)));
			}

			buf.append("</").append("IntegracaoHospital").append(">");

			return buf.toString();
		}
	}

	/**
	 * Returns null when buscarDadosBaseHospital is not 1, when the hospital connection is down,
	 * when the parent is neither a Frame nor a Dialog, or when nothing is selected. A non-numeric
	 * parameter value makes parseInt throw.
	 */
	public Hashtable buscaPacienteIntegracaoHospital(Window pai, String filial, boolean mostrarCadastro) {
		//Se o parâmetro 'buscarDadosBaseHospital' não estiver configurado com o valor 1
		if (ParametrosLocais.getParametro("buscarDadosBaseHospital") == null || (Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital")) != 1)) {
			return null;
		}

		if (!ConexaoIntegracaoHospitalCliente.getConnected()) {
			return null;
		}

		FrmPesquisaIntegracaoHospital p = null;
		if (pai instanceof Frame) {
			p = FrmPesquisaIntegracaoHospital.novaInstancia((Frame) pai, "Pesquisando pacientes (Evtevex e base hospitalar)");
		} else if (pai instanceof Dialog) {
			p = FrmPesquisaIntegracaoHospital.novaInstancia((Dialog) pai, "Pesquisando pacientes (Evtevex e base hospitalar)");
		}
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de pacientes", filial);
			}
			p.removerCampos();
			// Each field pairs a Evtevex column with a hospital-side expression. Both selects below
			// alias their columns to these same names, so the two result sets can share one grid.
			p.adicionaCampo("pac_codigo", "a.registro", "Cód./Reg.", 1, "", 3, true);
			p.adicionaCampo("pac_nome", "a.nm_paciente", "Nome", 0, "", 2, true);
			p.adicionaCampo("pac_cpf", "doccpf.numero_documento", "CPF", 0, "###.###.###-##", 3, true);
			p.adicionaCampo("pac_rg", "docrg.numero_documento", "RG", 6, "", 3, true);
			p.adicionaCampo("pac_datanasc", "a.data_nasc", "Nascimento", 2, "", 3, true);
			p.adicionaCampo("con_fantasia", "''", "Convênio", 0, "", 2, true);
			p.adicionaCampo("pac_mae", "a.mae", "Mãe", 0, "", 2, true);
			p.adicionaCampo("pac_cartaosus", "pal.cartao_sus", "Cartão SUS", 0, "", 2, true);

			p.adicionaCampo("codigohospital", "codigohospital", "Código Hospital", 0, "", 2, false);
			p.adicionaCampo("ishospital", "ishospital", "Base Hospitalar", 5, "", 2, false);

			StringBuilder buf = new StringBuilder();
			buf.append(" select a.pac_codigo ");
			buf.append("       ,a.pac_nome ");
			buf.append("       ,a.pac_cpf ");
			buf.append("       ,a.pac_rg ");
			buf.append("       ,a.pac_datanasc ");
			buf.append("       ,b.con_fantasia ");
			buf.append("       ,a.pac_mae ");
			buf.append("       ,a.pac_cartaosus ");
			// Evtevex rows expose pac_codigoapoiado as codigohospital, and hospital rows expose
			// registro. The keys set in setChaves link the two sources through these columns.
			buf.append("       ,a.pac_codigoapoiado as ").append("codigohospital");
			// ishospital tells rows apart in the merged list: false for Evtevex rows, true for
			// hospital rows.
			buf.append("       ,false as ").append("ishospital");
			buf.append("   from paciente a ");
			buf.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");

			p.setSqlEvtevex(buf.toString());

			buf.setLength(0);
			buf.append(" select a.registro as pac_codigo ");
			buf.append("       ,a.nm_paciente as pac_nome ");
			buf.append("       ,doccpf.numero_documento as pac_cpf ");
			buf.append("       ,docrg.numero_documento as pac_rg ");
			buf.append("       ,a.data_nasc as pac_datanasc ");
			// The hospital base supplies no insurer, so the column is left blank to keep the
			// column list aligned.
			buf.append("       ,'' as con_fantasia ");
			buf.append("       ,a.mae as pac_mae ");
			buf.append("       ,docsus.numero_documento as pac_cartaosus ");
			buf.append("       ,a.registro as ").append("codigohospital");
			buf.append("       ,true as ").append("ishospital");
			buf.append("  from sigh.pacientes a ");
			// Document types are matched by name with ilike, a case-insensitive match. The left
			// joins keep patients who have no document of a type. If more than one type name
			// matches a pattern, a patient's rows are repeated.
			buf.append("  left join sigh.tipos_documentos tprg on tprg.nm_tp_documento ilike '%civil%' ");
			buf.append("  left join sigh.tipos_documentos tpcpf on tpcpf.nm_tp_documento ilike '%cpf%' ");
			buf.append("  left join sigh.tipos_documentos tpsus on tpsus.nm_tp_documento ilike '%CNS%' ");
			buf.append("  left join sigh.documentos_pacientes docrg on a.id_paciente = docrg.cod_paciente and tprg.id_tp_documento = docrg.cod_tp_documento ");
			buf.append("  left join sigh.documentos_pacientes doccpf on a.id_paciente = doccpf.cod_paciente and tpcpf.id_tp_documento = doccpf.cod_tp_documento ");
			buf.append("  left join sigh.documentos_pacientes docsus on a.id_paciente = docsus.cod_paciente and tpsus.id_tp_documento = docsus.cod_tp_documento ");

			p.setSqlHospital(buf.toString());

			p.setFiltroInicial("Nome", 2);
			// The branch filter applies only to the Evtevex query; hospital rows are not filtered by
			// branch.
			p.setFiltroEvtevex(" a.fil_codigo = " + filial);
			p.setOrdem("Nome");
			p.setChaves("pac_codigoapoiado", "a.registro");
			// No query runs on open; results appear only after the user searches.
			p.setExecutarAoAbrir(false);
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}

		return null;
	}
}
