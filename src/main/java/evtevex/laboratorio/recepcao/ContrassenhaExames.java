package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Geração de contrassenha de exames.
 */
public class ContrassenhaExames extends FrmCadPadrao implements ActionListener, ListSelectionListener {
	
	/** Constante que indica o tipo de contrassenha de exames. */
	private static final String TIPO_CONTRASSENHAEXAMES = "E";
	
	/** Painel para exibir os dados do paciente, do médico e do convênio. */
	private JPanel panelInfo = new JPanel(new BorderLayout());
	/** Painel para exibir os exames da requisição. */
	private JPanel panelExames = new JPanel(new BorderLayout());
	/** Painel para exibir o preço do exame selecionado. */
	private JPanel panelPrecos = new JPanel(new BorderLayout());
	/** Painel para exibir os dados das requisições anteriores do paciente. */
	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	/** Painel para inserir o número da senha. */
	private JPanel panelSenha = new JPanel(new GridBagLayout());
	/** Label para a caixa de texto da senha. */
	private JLabel labelSenha = new JLabel("Senha:");
	/** Caixa de texto para inserir número da senha. */
	private TTextField textSenha = new TTextField(QTDE_CARACTERES, TTextField.INTEIRO);
	/** Botão para confirmar preenchimento da senha e buscar dados. */
	private JButton buttonOk = new JButton("OK");
	
	/** Scroll em volta da tabela de exames da requisição. */
	private JScrollPane scrollExames;
	/** Scroll em volta da tabela de preços do exame. */
	private JScrollPane scrollPrecos;
	/** Scroll em volta da tabela de requisições anteriores do paciente. */
	private JScrollPane scrollRequisicoes;
	/** Scroll em volta da tabela de dados do paciente, médico e convênio. */
	private JScrollPane scrollInfo;
	
	/** O código da coluna de nome do paciente. */
	private static final int COLUNA_INFO_NOME_PACIENTE = 0;
	/** O código da coluna de nome do médico que solicitou o exame. */
	private static final int COLUNA_INFO_NOME_MEDICO = 1;
	/** O código da coluna de tipo de conselho do médico que solicitou o exame. */
	private static final int COLUNA_INFO_CRM_CONSELHO = 2;
	/** O código da coluna do CRM do médico que solicitou o exame. */
	private static final int COLUNA_INFO_CRM_MEDICO = 3;
	/** O código da coluna do UF do CRM do médico que solicitou o exame. */
	private static final int COLUNA_INFO_UF_MEDICO = 4;
	/** O código da coluna de descrição do convênio da requisição. */
	private static final int COLUNA_INFO_CONVENIO = 5;
	/** O código da coluna de descrição do valor da CH do convênio da requisição. */
	private static final int COLUNA_INFO_CH_CONVENIO = 6; 
	
	/** O código da coluna do nome do exame. */
	private static final int COLUNA_EXAMES_EXAME = 0;
	/** O código da coluna do nome do material do exame. */
	private static final int COLUNA_EXAMES_MATERIAL = 1;
	/** O código da coluna oculta do objeto do exame. */
	private static final int COLUNA_EXAMES_OBJETO = 2;
	
	/** O código da coluna do percentual do exame. */
	private static final int COLUNA_PRECOS_PERCENTUAL = 0;
	/** O código da coluna do custo do exame. */
	private static final int COLUNA_PRECOS_CUSTO = 1;
	/** O código da coluna do índice UCO do exame. */
	private static final int COLUNA_PRECOS_UCO = 2;
	/** O código da coluna do valor do porte do exame. */
	private static final int COLUNA_PRECOS_VALOR_PORTE = 3;
	/** O código da coluna do valor do material do exame. */
	private static final int COLUNA_PRECOS_VALOR_MATERIAL = 4;
	/** O código da coluna do valor do exame. */
	private static final int COLUNA_PRECOS_VALOR_EXAME = 5;
	/** O código da coluna do valor total do exame. */
	private static final int COLUNA_PRECOS_VALOR_TOTAL = 6;
	
	/** O código da coluna do código da requisição. */
	private static final int COLUNA_REQUISICOES_CODIGO = 0;
	/** O código da coluna da data da requisição. */
	private static final int COLUNA_REQUISICOES_DATA = 1;
	/** O código da coluna de descrição do convênio da requisição. */
	private static final int COLUNA_REQUISICOES_CONVENIO = 2;
	/** O código da coluna da quantidade de exames que existem na requisição. */
	private static final int COLUNA_REQUISICOES_QTDE_EXAMES = 3;
	/** O código da coluna de valor total da requisição. */
	private static final int COLUNA_REQUISICOES_VALOR_TOTAL = 4;
	
	/** Modelo da tabela/grid que mostra dados do paciente, médico e convênio. */
	private ModeloGridTable modelInfo = new ModeloGridTable(new String[] { "Paciente", "Nome Médico", "Cons.", "CRM", "UF", "Convênio", "Vl. CH" });
	/** Modelo da tabela/grid que mostra os exames da requisição. */
	private ModeloGridTable modelExames = new ModeloGridTable(new String[] { "Exame", "Material", "Objeto" }) {
		/**
		 * Oculta novamente a coluna do objeto do exame ao reestruturar a tabela.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();

			try {
				if (tableExames != null) {
					tableExames.removeColumn(tableExames.getColumn(tableExames.getColumnName(2)));
				}
			} catch (Exception e) {
			}
		}
	};
	/** Modelo da tabela/grid que mostra o preco de um exame. */
	private ModeloGridTable modelPrecos = new ModeloGridTable(new String[] { "%", "Custo", "UCO", "Vl. Porte", "Vl. Mat.", "Vl. Exame", "Vl. Total" });
	/** Modelo da tabela/grid que mostra as requisições feitas anteriormente pelo paciente. */
	private ModeloGridTable modelRequisicoes = new ModeloGridTable(new String[] { "Código", "Data", "Convênio", "Qtd. Exa.", "Vl. Total" });
	
	/** Exibe dados do paciente, médico e convênio. */
	private JTable tableInfo = new JTable(modelInfo);
	/** Exibe dados dos exames da requisição. */
	private JTable tableExames = new JTable(modelExames);
	/** Exibe dados financeiros do exame específico. */
	private JTable tablePrecos = new JTable(modelPrecos);
	/** Exibe dados das requisições anteriores do paciente. */
	private JTable tableRequisicoes = new JTable(modelRequisicoes);
	
	/** Número máximo que a senha pode ter, usado para calcular a quantidade de caracteres da senha. */
	private static final int MAXIMO_SENHA = 999999;
	/** Quantidade de caracteres da senha. */
	public static final int QTDE_CARACTERES = String.valueOf(MAXIMO_SENHA).length();
	
	/** Atributo que controla se a senha informada foi validada, exibindo todos os dados na tela. */
	private boolean senhaCarregada = false;
	
	/** 
	 * Inicializa a tela de contrassenha de exames. 
	 */
	public ContrassenhaExames() {
		montaTela();
	}
	
	/**
	 * Inicializa a tela de contrassenha de exames. 
	 * @param tipoContrassenha O tipo de contrassenha (não utilizado).
	 */
	public ContrassenhaExames(int tipoContrassenha) {
		montaTela();
	}

	/** 
	 * Monta a tela de contrassenha de exames.
	 */
	private void montaTela() {
		Funcoes.criaBarraDescricao(this, "Contrassenha", "Geração de contrassenha para exames", "recepcao/contrassenha.jpg");
		painelCentral.setLayout(new GridBagLayout());
		
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		
		botaoSalvar.setText("Gerar");
		botaoSalvar.setMnemonic('G');
		
		panelInfo.setBorder(BorderFactory.createTitledBorder("Paciente, Médico e Convênio da Requisição"));
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames da Requisição"));
		panelPrecos.setBorder(BorderFactory.createTitledBorder("Preço do Exame Selecionado"));
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições Anteriores do Paciente"));
		
		tableExames.removeColumn(tableExames.getColumn(tableExames.getColumnName(COLUNA_EXAMES_OBJETO)));
		tableExames.setFocusable(true);
		
		modelInfo.setColumnSize(new int[] { 0, 0, 50, 40, 30, 0, 50 }, tableInfo);
		modelExames.setColumnSize(new int[] { 0, 75, 0 }, tableExames);
		modelPrecos.setColumnSize(new int[] { 40, 60, 50, 0, 0, 0, 0 }, tablePrecos);
		modelRequisicoes.setColumnSize(new int[] { 60, 85, 0, 80, 80 }, tableRequisicoes);
		
		tableExames.getSelectionModel().addListSelectionListener(this);
		tableExames.getTableHeader().addMouseListener(modelExames);
		tableRequisicoes.getTableHeader().addMouseListener(modelRequisicoes);
		
		scrollExames = new JScrollPane(tableExames);
		scrollPrecos = new JScrollPane(tablePrecos);
		scrollRequisicoes = new JScrollPane(tableRequisicoes);
		scrollInfo = new JScrollPane(tableInfo);

		Dimension d;
		textSenha.setPreferredSize(d = new Dimension(100, 20));
		textSenha.setMinimumSize(d);
		panelExames.setPreferredSize(d = new Dimension(200, 20));
		panelExames.setMinimumSize(d);
		scrollInfo.setPreferredSize(d = new Dimension(20, 60));
		scrollInfo.setMinimumSize(d);
		scrollPrecos.setPreferredSize(d = new Dimension(20, 80));
		scrollPrecos.setMinimumSize(d);
		
		buttonOk.setMnemonic('O');
		buttonOk.setMargin(new Insets(1, 1, 1, 1));
		buttonOk.setPreferredSize(d = new Dimension(30, 20));
		buttonOk.setMaximumSize(d);
		
		labelSenha.setLabelFor(textSenha);
		labelSenha.setDisplayedMnemonic('S');
		
		buttonOk.addActionListener(this);

		panelExames.add(scrollExames, BorderLayout.CENTER);
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		panelPrecos.add(scrollPrecos, BorderLayout.CENTER);
		panelInfo.add(scrollInfo, BorderLayout.CENTER);
		
		GridBagConstraints c = new GridBagConstraints();
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		panelSenha.add(labelSenha, c);
		c.gridx++;
		panelSenha.add(textSenha, c);
		c.gridx++;
		panelSenha.add(buttonOk, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSenha.add(new JLabel(), c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(panelSenha, c);
		c.gridy++;
		painelCentral.add(panelInfo, c);
		c.gridy++;
		c.gridheight = 2;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1.;
		c.weightx = 0.;
		painelCentral.add(panelExames, c);
		c.gridx++;
		c.gridy = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.;
		c.weighty = 0.;
		painelCentral.add(panelPrecos, c);
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.;
		c.weighty = 1.;
		painelCentral.add(panelRequisicoes, c);
		
		controlaCampos();
		
		modelExames.ordenarColunaSemTrocarSentido(0);
		modelRequisicoes.setSentidoOrdenacao(ModeloGridTable.SENTIDO_DESC);
		modelRequisicoes.ordenarColunaSemTrocarSentido(1);
	}
	
	/** 
	 * Inicia a inserção da contrassenha de exames.
	 * @see FrmCadPadrao#novo()
	 */
	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		
		if (textSenha.isEnabled() && textSenha.isFocusable()) {
			ScreenUtil.requisitarFoco(textSenha);
		}
	}
	
	/**
	 * Salva dados da contrassenha de exames gerada.
	 * @see FrmCadPadrao#salvar()
	 */
	@Override
	public void salvar() {
		String contrassenha = null;
		
		try {
			contrassenha = ContrassenhaExames.gerarContraSenha(textSenha.getText());
			
			StringBuilder buf = new StringBuilder();
			buf.append(" update contrassenharequisicao ");
			buf.append("    set usr_codgerada = '").append(Variaveis.login).append("' ");
			buf.append("       ,cse_datahoragerada = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm", new Date())).append("' ");
			buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("    and cse_codigo = ").append(textSenha.getText());
			
			Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());
			Conexao.arquivaSQL();
			
			buf.setLength(0);
			buf.append("<html><font size = 3>A contrassenha gerada é: </font><font size = 4 color='red'>");
			buf.append(contrassenha);
			buf.append("</font>.</html>");
			
			Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_INFORMACAO);
		} catch (SQLException sqle) {
			try { Conexao.anulaSQL(); } catch (SQLException e) {	}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível salvar dados de geração de contrassenha.\n" + sqle.getMessage(), sqle.getStackTrace());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar contrassenha.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Cancela a inserção da contrassenha de exames.
	 * @see FrmCadPadrao#cancelar()
	 */
	@Override
	public void cancelar() {
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	/** 
	 * Limpa os campos da tela de contrassenha de exames.
	 */
	private void limparCampos() {
		textSenha.clear();
		modelInfo.clear();
		modelExames.clear();
		modelPrecos.clear();
		modelRequisicoes.clear();
		senhaCarregada = false;
	}
	
	/** 
	 * Habilita/desabilita os campos da tela de contrassenha de exames.
	 */
	private void controlaCampos() {
		boolean habilitar = getStatus() == 2 || getStatus() == 3;
		
		botaoSalvar.setEnabled(habilitar && senhaCarregada);
		textSenha.setEnabled(habilitar && !senhaCarregada);
		buttonOk.setEnabled(habilitar && !senhaCarregada);
	}
	
	/**
	 * Fecha a tela de contrassenha de exames.
	 * @see FrmCadPadrao#fechar()
	 */
	@Override
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)  {
			setVisible(false);
		}
	}
	
	/** 
	 * Não é necessário validar campos na contrassenha de exames.
	 * @see FrmCadPadrao#validaCampos()
	 */
	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}	
	
	/** 
	 * Evento do botão de confirmação da senha.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOk) {
			if (Funcoes.textoVazio(textSenha)) {
				Funcoes.mensagem(this, "Insira a senha informada na adição do exame para a criação da contrassenha.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenha);
				return;
			}
			
			if (textSenha.getText().length() != QTDE_CARACTERES) {
				textSenha.setText(Funcoes.preencheZero(Integer.parseInt(textSenha.getText()), QTDE_CARACTERES));
			}
			
			carregaDadosRequisicao(textSenha.getText());
			
			if (modelExames.getRowCount() > 0) {
				tableExames.getSelectionModel().setSelectionInterval(0, 0);
				ScreenUtil.requisitarFoco(tableExames);
			}
		}
	}
	
	/** 
	 * Carrega dados da requisição através do código da senha informada.
	 * @param senha O código da senha que a recepção adicionou na requisição.
	 */
	private void carregaDadosRequisicao(String senha) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select pac.pac_codigo "); 
		buf.append("       ,pac.pac_nome ");
		buf.append("       ,con.con_codigo ");
		buf.append("       ,con.con_fantasia ");
		buf.append("       ,con.con_valorch ");
		buf.append("       ,med.med_conselho ");
		buf.append("       ,med.med_crm ");
		buf.append("       ,med.med_uf ");
		buf.append("       ,med.med_nome ");
		buf.append("       ,COALESCE(cse.cse_valorbalcao, 0) as cse_valorbalcao ");
		buf.append("   from contrassenharequisicao cse ");
		buf.append("   join paciente pac on cse.fil_codigo = pac.fil_codigo and cse.pac_codigo = pac.pac_codigo ");
		buf.append("   left join medico med on cse.fil_codigo = med.fil_codigo and cse.med_conselho = med.med_conselho and cse.med_crm = med.med_crm and cse.med_uf = med.med_uf "); 
		buf.append("   join convenios con on cse.fil_codigo = con.fil_codigo and cse.con_codigo = con.con_codigo ");
		buf.append("  where cse.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and cse.cse_codigo = ").append(senha);
		buf.append("    and cse.cse_tipo = '").append(TIPO_CONTRASSENHAEXAMES).append("'");

		Statement stContrassenha = null;
		Statement stExames = null;
		Statement stRequisicoes = null;
		try {
			ResultSet rsContrassenha = Conexao.executeQuery(stContrassenha = Conexao.getStatement(), buf.toString());
			
			if (rsContrassenha.next()) {
				modelInfo.addLine(new Object[] { rsContrassenha.getString("pac_nome"), rsContrassenha.getString("med_nome"), rsContrassenha.getString("med_conselho"), rsContrassenha.getString("med_crm"), rsContrassenha.getString("med_uf"), rsContrassenha.getString("con_fantasia"), Funcoes.formataDecimal(rsContrassenha.getDouble("con_valorch")) });

				double percentualBalcao = rsContrassenha.getDouble("cse_valorbalcao");
				
				buf.setLength(0);
				buf.append(" select exa.exa_codigo ");
				buf.append("       ,exa.exa_descricao ");
				buf.append("       ,mco.mco_codigo ");
				buf.append("       ,mco.mco_descricao ");
				buf.append("  from contrassenharequisicaoexame csx ");
				buf.append("  join exames exa on csx.fil_codigo = exa.fil_codigo and csx.exa_codigo = exa.exa_codigo ");
				buf.append("  join materialcoleta mco on csx.fil_codigo = mco.fil_codigo and csx.mco_codigo = mco.mco_codigo ");
				buf.append("  where csx.fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append("    and csx.cse_codigo = ").append(senha);
				
				ResultSet rsExames = Conexao.executeQuery(stExames = Conexao.getStatement(), buf.toString());
				while (rsExames.next()) {
					DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsExames.getInt("mco_codigo"));
					DadosExames exame = ExameUtil.getDadosExame(Variaveis.filialPadrao, rsExames.getString("exa_codigo"), material);
					DadosConvenios convenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rsContrassenha.getInt("con_codigo"));
					
					ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, exame, material, convenio, true, false, false, null, percentualBalcao, Integer.parseInt(exame.getCodMetodo()));
					
					modelExames.addLine(new Object[] { exame.getDescricao(), material.getDescricao(), exame });
				}
				
				buf.setLength(0);
				buf.append(" select req.req_codigo ");
				buf.append("       ,req.req_data ");
				buf.append("       ,COUNT(1) as qtdeExames ");
				buf.append("       ,req.req_total ");
				buf.append("       ,con.con_fantasia ");
				buf.append("   from requisicao req ");
				buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
				buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
				buf.append("  where req.fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append("    and req.pac_codigo = ").append(rsContrassenha.getString("pac_codigo"));
				buf.append("  group by req.req_codigo, req.req_data, req.req_total, con.con_fantasia ");
				
				ResultSet rsRequisicoes = Conexao.executeQuery(stRequisicoes = Conexao.getStatement(), buf.toString());
				while (rsRequisicoes.next()) {
					modelRequisicoes.addLine(new Object[] { rsRequisicoes.getString("req_codigo"), Funcoes.formataData("dd/MM/yyyy", rsRequisicoes.getDate("req_data")), rsRequisicoes.getString("con_fantasia") ,rsRequisicoes.getInt("qtdeExames"), Funcoes.formataDecimal(rsRequisicoes.getDouble("req_total")) });
				}
				
				senhaCarregada = true;
				
				modelExames.ordenarColunaSemTrocarSentido(modelExames.getColunaOrdenacao());
				modelRequisicoes.ordenarColunaSemTrocarSentido(modelRequisicoes.getColunaOrdenacao());
				
				controlaCampos();
			} else {
				Funcoes.mensagem(this, "Não foram encontrados os dados da senha inserida.", Funcoes.MENSAGEM_AVISO);
				textSenha.selectAll();
				ScreenUtil.requisitarFoco(textSenha);
				return;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar senha.\n" + e.getMessage(), e.getStackTrace());
			return;
		} finally {
			Conexao.fecharStatement(stRequisicoes, stExames, stContrassenha);
		}
	}
	
	/** 
	 * Reserva o proximo numero de senha da sequence respectiva e retorna o número da senha reservada.
	 * @param st O objeto que realiza a consulta para pegar o próximo registro da sequence.
	 * @return A sequence do próximo registro ou -1 se a consulta não retornar registro.
	 * @throws ThreadDaoException Caso ocorra algum erro de SQL.
	 */
	private static int reservaProximaSenha(final Statement st) throws ThreadDaoException {
		int retorno = -1;
		StringBuilder buf = new StringBuilder();
		buf.append(" select nextval('contrassenharequisicao_").append(Variaveis.filialPadrao).append("_sequence') ");

		try {
			ResultSet rs = null;
			
			try {
				rs = st.executeQuery(buf.toString());
				if (rs.next()) {
					retorno = rs.getInt("nextval");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} catch (SQLException e) {
			throw new ThreadDaoException(e.getMessage());
		}

		return retorno;
	}
	
	/**
	 * Reserva uma nova senha da sequence usando um novo statement, que é fechado em seguida.
	 * @return A nova senha em String.
	 * @throws Exception Caso ocorra algum erro de SQL.
	 */
	public static String gerarSenha() throws Exception {
		Statement st = Conexao.getStatement();
		String retorno = String.valueOf(Funcoes.preencheZero(reservaProximaSenha(st), QTDE_CARACTERES));
		Conexao.fecharStatement(st);
		return retorno;
	}
	
	/**
	 * Reserva uma nova senha da sequence usando o statement informado.
	 * @param st O objeto que realiza a consulta na sequence.
	 * @return A nova senha em String.
	 * @throws Exception Caso ocorra algum erro de SQL.
	 */
	public static String gerarSenha(Statement st) throws Exception {
		return String.valueOf(Funcoes.preencheZero(reservaProximaSenha(st), QTDE_CARACTERES));
	}
	
	/** 
	 * Gera a contrassenha de um determinado código de senha.
	 * @param senha A senha que deve ser convertida para contrassenha.
	 * @return A contrassenha.
	 * @throws Exception Caso a senha seja vazia, possua tamanho maior que a quantidade de caracteres, 
	 * tenha valor maior que MAXIMO_SENHA ou a quantidade de caracteres seja ímpar.
	 */
	public static String gerarContraSenha(final String senha) throws Exception {
		if (senha == null || senha.length() == 0 || senha.length() > QTDE_CARACTERES || Integer.parseInt(senha) > MAXIMO_SENHA || QTDE_CARACTERES % 2 == 1) {
			throw new Exception("A senha informada é inválida.");
		}
		
		char[] caracteres = senha.toCharArray();
		char[] result = new char[QTDE_CARACTERES];
		
		int metade = QTDE_CARACTERES / 2;
		int val = 0;
		
		for (int i = 0; i < QTDE_CARACTERES; i++) {
			val = 0;
			
			if (i < metade) {
				val = Integer.parseInt(String.valueOf(caracteres[i])) + Integer.parseInt(String.valueOf(caracteres[metade + i]));
			} else {
				val = Integer.parseInt(String.valueOf(caracteres[i])) + Integer.parseInt(String.valueOf(caracteres[QTDE_CARACTERES - i - 1]));
			}
			
			val -= val >= 10 ? 10 : 0;
			val += Integer.parseInt(String.valueOf(caracteres[QTDE_CARACTERES - 1]));
			val -= val >= 10 ? 10 : 0;
			val += i + 1;
			val -= val >= 10 ? 10 : 0;
			
			result[i] = Character.forDigit(val, 10);
		}
		
		return String.valueOf(result);
	}
	
	/**
	 * Transforma a contrassenha em senha novamente e confere se corresponde à senha informada.
	 * @param contrassenha A contrassenha de um determinado código de senha.
	 * @param senha A senha que deve corresponder à contrassenha.
	 * @return true se a contrassenha corresponde à senha.
	 * @throws Exception Caso a contrassenha ou a senha seja vazia, possua tamanho maior que a quantidade de caracteres,
	 * tenha valor maior que MAXIMO_SENHA ou a quantidade de caracteres seja ímpar.
	 */
	public static boolean validaContraSenha(final String contrassenha, String senha) throws Exception {
		if (contrassenha == null || contrassenha.length() == 0 || contrassenha.length() > QTDE_CARACTERES || Integer.parseInt(contrassenha) > MAXIMO_SENHA || QTDE_CARACTERES % 2 == 1) {
			throw new Exception("A contrassenha informada é inválida.");
		} else if (senha == null || senha.length() == 0 || senha.length() > QTDE_CARACTERES || Integer.parseInt(senha) > MAXIMO_SENHA || QTDE_CARACTERES % 2 == 1) {
			throw new Exception("A senha informada é inválida.");
		}
		
		char[] caracContra = contrassenha.toCharArray();
		char[] caracSenha = senha.toCharArray();
		char[] result = new char[QTDE_CARACTERES];
		
		int metade = QTDE_CARACTERES / 2;
		int val = 0;
		
		for (int i = 0; i < QTDE_CARACTERES; i++) {
			val = 0;
			val = Integer.parseInt(String.valueOf(caracContra[i])) - (i + 1);
			val += (val < 0 ? 10 : 0);
			
			val -= Integer.parseInt(String.valueOf(caracSenha[QTDE_CARACTERES - 1]));
			val += val < 0 ? 10 : 0;
			
			if (i < metade) {
				val -= Integer.parseInt(String.valueOf(caracSenha[metade + i]));
			} else {
				val -= Integer.parseInt(String.valueOf(caracSenha[QTDE_CARACTERES - i - 1]));
			}
			
			val += val < 0 ? 10 : 0;
			
			result[i] = Character.forDigit(val, 10);
		}
		
		return String.valueOf(result).equalsIgnoreCase(senha);
	}
	
	/** 
	 * Não é necessário excluir dados da contrassenha de exames.
	 * @see FrmCadPadrao#excluir()
	 */
	@Override
	@Deprecated
	public void excluir() {
	}
	
	/** 
	 * Edição da contrassenha de exames não será suportada.
	 * @see FrmCadPadrao#editar()
	 */
	@Override
	@Deprecated
	public void editar() {
	}
	
	/** 
	 * Não é utilizado o dado de retorno para pesquisa da contrassenha de exames.
	 * @see FrmCadPadrao#getRetornoParaPesquisa()
	 */
	@Override
	@Deprecated
	public String getRetornoParaPesquisa() {
		return "";
	}
	
	/** Pega o código do módulo de acesso a Contrassenha de Exames no cadastro de módulos.
	 * @return O código do módulo.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0201200100");
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Mostra o percentual, custo, UCO, valor porte, valor material, valor exame e valor total do exame selecionado.
	 * @param e O evento da tabela de exames.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == tableExames.getSelectionModel()) {
			int row = tableExames.getSelectedRow();

			modelPrecos.clear();

			if (row >= 0) {
				DadosExames exame = (DadosExames) modelExames.getValueAt(row, COLUNA_EXAMES_OBJETO);

				modelPrecos.addLine(new Object[] {
						Funcoes.formataDecimal(exame.getPercentual().doubleValue()),
						Funcoes.formataDecimal(exame.getCusto().doubleValue()),
						Funcoes.formataDecimal(exame.getUco().doubleValue()),
						Funcoes.formataDecimal(exame.getValorPorte().doubleValue()),
						Funcoes.formataDecimal(exame.getValorMaterial().add(exame.getValorMaterialBalcao()).doubleValue()),
						Funcoes.formataDecimal(exame.getValorExame().doubleValue()),
						Funcoes.formataDecimal(exame.getValor().doubleValue()) });
			}
		}
	}
}
