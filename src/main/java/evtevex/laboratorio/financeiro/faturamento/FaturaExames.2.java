package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.AlterarDataFatura;
import evtevex.laboratorio.util.faturamento.AlterarMensagem;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.eletronico.AbstractFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronicoBPA;
import evtevex.laboratorio.util.faturamento.eletronico.Resuline;
import evtevex.laboratorio.util.faturamento.eletronico.SLine;
import evtevex.laboratorio.util.faturamento.eletronico.SantaCasaMiguelopolis;
import evtevex.laboratorio.util.faturamento.eletronico.Util;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FaturaExames
        extends FrmPadrao
        implements ActionListener, ThreadFinalizadaListener
{

  protected final JPanel panelEsquerdo = new JPanel(grid);
  private final JPanel panelDireito = new JPanel(new GridBagLayout());
  protected final JPanel panelDireitoExames = new JPanel();
  private final JPanel panelDireitoObs = new JPanel(new GridBagLayout());
  private final JPanel panelDireitoLegenda = new JPanel();
  private final JTextArea textObs = new JTextArea();
  private final TitledBorder titledObs = new TitledBorder("Observações do convênio");
  private final JPanel panelBotoes = new JPanel(new BorderLayout());
  private final JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  /**
   * The ▼ marks buttons that open a menu.
   */
  private final JButton buttonOpcoes = new JButton("Opções \u25bc");
  protected final JButton buttonFechar = new JButton("Fechar");
  protected final JButton buttonSalvar = new JButton("Salvar");
  protected final JButton buttonCancelar = new JButton("Cancelar");
  private final JButton buttonImprimir = new JButton("Imprimir \u25bc");
  private final JButton buttonEletronico = new JButton("Eletrônico");
  protected final JButton buttonNovo = new JButton("Novo");
  protected final JButton buttonFaturar = new JButton("Faturar");
  private final TTextField txtDataInicio = new TTextField(10, 4);
  private final TTextField txtDataFim = new TTextField(10, 4);
  private final TTextField txtVencimento = new TTextField(10, 4);
  private final JButton buttonDataInicio = new JButton();
  private final JButton buttonDataFim = new JButton();
  private final JButton buttonVencimento = new JButton();
  /**
   * Filter queries use Variaveis.filialPadrao as it stands when the form is created; a later
   * change of filial does not reach them. The estação filter has no filial restriction, and the
   * paciente filter accepts every filial returned by buscaFiliaisFatura.
   */
  private final CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas",
          "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos",
          "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemEstacao = new CheckItemFiltro("Estação", "Filtrar",
          "Filtrando estações", "");
  private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar",
          "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores",
          "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemGrupo = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos",
          "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos",
          "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
  private final CheckItemFiltro itemSituacao = new CheckItemFiltro("Situação", "Filtrar",
          "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemSituacaoExames = new CheckItemFiltro("Situação Exames", "Filtrar",
          "Filtrando situações dos exames", "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes",
          "fil_codigo in (" + buscaFiliaisFatura() + ")", new int[]{0, 1}, true);
  private final CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames",
          "fil_codigo = " + Variaveis.filialPadrao);
  private final CheckItemFiltro itemUnidadeSaude = new CheckItemFiltro("Unidade de saúde", "Filtrar",
          "Filtrando unidade de saúde", "fil_codigo = " + Variaveis.filialPadrao, true);
  private final CheckItemFiltro itemEmpresa = new CheckItemFiltro("Empresa", "Filtrar", "Filtrando empresa",
          "fil_codigo = " + Variaveis.filialPadrao, true);
  protected final JPopupMenu menu = new JPopupMenu();
  protected final JMenuItem itemDataFatura = new JMenuItem("Alterar data de fatura");
  private final JMenuItem itemAdicional = new JMenuItem("Alterar adicional");
  private final JMenuItem itemDespesas = new JMenuItem("Alterar despesas de cobrança");
  private final JMenuItem itemDesconto = new JMenuItem("Alterar desconto");
  /**
   * Starts at 1, the same value Cancelar restores.
   */
  protected int status = 1;

  /**
   * Builds the form. With mostrarFiltros false the filter panel is left out and montaFiltros is
   * skipped, though the filter items are still configured.
   */
  private void jbInit(boolean mostrarFiltros) throws Exception {
    this.setLayout(new BorderLayout());
    if (mostrarFiltros) {
      this.add(panelEsquerdo, BorderLayout.WEST);
    }
    this.add(panelBotoes, BorderLayout.SOUTH);
    this.add(panelDireito, BorderLayout.CENTER);

    panelEsquerdo.setPreferredSize(new Dimension(210, 100));

    // The observations take the extra height inside p and the legend keeps its own size. Below,
    // the exam table gets all the extra height and p keeps its preferred size.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    p.add(panelDireitoObs, c);
    c.gridy++;
    c.weighty = 0.0D;
    p.add(panelDireitoLegenda, c);

    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    panelDireito.add(panelDireitoExames, c);
    c.gridy++;
    c.weighty = 0.0D;
    panelDireito.add(p, c);

    // Montando a legenda
    FuncoesGerais.montaLegenda(panelDireitoLegenda);

    Funcoes.criaBarraDescricao(this, "Exames", "Seleção dos exames a serem faturados", "financeiro/cons_fat_exm.jpg");

    // Starts hidden. The text area is read-only and wraps at whole words.
    panelDireitoObs.setVisible(false);

    GridBagConstraints x = new GridBagConstraints();
    x.anchor = GridBagConstraints.NORTHWEST;
    x.fill = GridBagConstraints.BOTH;
    x.weightx = 1.0D;
    x.weighty = 1.0D;
    JScrollPane sp = new JScrollPane(textObs);
    sp.setPreferredSize(new Dimension(80, 60));
    panelDireitoObs.setMinimumSize(new Dimension(80, 60));
    panelDireitoObs.add(sp, x);
    panelDireitoObs.setBorder(titledObs);
    textObs.setFont(new Font(textObs.getFont().getName(), Font.PLAIN, 10));
    textObs.setEditable(false);
    textObs.setWrapStyleWord(true);
    textObs.setLineWrap(true);

    // Configurando os painéis de botões
    panelBotoes.add(panelBotoesE, BorderLayout.WEST);
    panelBotoes.add(panelBotoesD, BorderLayout.EAST);
    panelBotoesD.add(buttonNovo);
    panelBotoesD.add(buttonSalvar);
    panelBotoesD.add(buttonCancelar);
    panelBotoesD.add(buttonImprimir);
    panelBotoesD.add(buttonEletronico);
    panelBotoesD.add(buttonFechar);
    panelBotoesE.add(buttonOpcoes);

    // Montando o popup menu
    menu.add(itemAdicional);
    menu.add(itemDespesas);
    menu.add(itemDesconto);
    menu.add(itemMensagem);
    menu.add(itemDataFatura);
    menu.add(itemDeveGuia);
    menu.add(itemDeveGuiaExame);
    menu.add(itemMarcarFaturamento);
    menu.add(itemAlterarGuiaExames);
    menu.add(itemReplicarGuia);
    menu.add(itemFiltrarConvenio);
    menu.add(itemVisualizarResultado);
    menu.add(itemCheckVerificarNaoConferidos);
    menu.add(itemCheckExibirMarcadosNaoFaturar);

    itemFiltrarConvenio.add(itemConfigurarFiltroConvenio);
    itemFiltrarConvenio.add(itemRemoverFiltroConvenio);

    menuImprimir.add(itemImprimirFatura);
    menuImprimir.add(itemImprimirNota);
    menuImprimir.add(itemImprimirGuia);
    menuImprimir.add(itemImprimirGuiaExameSolicitados);

    itemImprimirGuia.add(itemImprimirGuiaSelecionada);
    itemImprimirGuia.add(itemImprimirTodasGuias);

    menuImprimir.add(itemImprimirResultado);

    itemImprimirResultado.add(itemImprimirResultadoSelecionado);
    itemImprimirResultado.add(itemImprimirTodosResultados);

    itemImprimirGuiaExameSolicitados.add(itemImprimirGuiaExameSelecionada);
    itemImprimirGuiaExameSolicitados.add(itemImprimirTodasGuiasExames);

    // Configurando a segurança
    buttonSalvar.setVisible(Acesso.getAcesso(600200101L));
    buttonImprimir.setVisible(Acesso.getAcesso(600200101L) || Acesso.getAcesso(600200111L));
    itemDesconto.setVisible(Acesso.getAcesso(600200102L));
    itemAdicional.setVisible(Acesso.getAcesso(600200103L));
    itemDespesas.setVisible(Acesso.getAcesso(600200104L));
    itemMensagem.setVisible(Acesso.getAcesso(600200105L));
    itemDataFatura.setVisible(Acesso.getAcesso(600200106L));
    itemDeveGuia.setVisible(Acesso.getAcesso(600200108L));
    itemDeveGuiaExame.setVisible(Acesso.getAcesso(600200108L));
    itemMarcarFaturamento.setVisible(Acesso.getAcesso(600200110L));
    buttonEletronico.setVisible(Acesso.getAcesso(600200109L));
    itemAlterarGuiaExames.setVisible(Acesso.getAcesso(600200114L));
    acessoAlterarTodosCamposFatEletronico = Acesso.getAcesso(600200115L);
    itemVisualizarResultado.setVisible(Acesso.getAcesso(600200120L));

    itemImprimirFatura.setVisible(Acesso.getAcesso(600200101L));
    itemImprimirNota.setVisible(Acesso.getAcesso(600200111L));
    itemImprimirGuia.setVisible(Acesso.getAcesso(600200107L));
    itemImprimirGuiaExameSolicitados.setVisible(Acesso.getAcesso(600200107L));
    itemImprimirResultado.setVisible(Acesso.getAcesso(600200119L));

    // Montando a consulta dos checkitems
    itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemColeta.setColunaHint(1);

    itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemDestino.setColunaHint(1);

    itemEstacao.setDados("estacoes", new String[]{"est_codigo", "est_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemEstacao.setColunaHint(1);

    itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
            new String[]{"Código", "Fantasia"},
            new int[]{70, 0}
    );
    itemConvenio.setColunaHint(1);

    itemSetor.setDados("setores", new String[]{"set_codigo", "set_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemSetor.setColunaHint(1);

    itemGrupo.setDados("grupo", new String[]{"grp_codigo", "grp_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemGrupo.setColunaHint(1);

    itemMedico.setDados("medico", new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
            new String[]{"Conselho", "Código", "UF", "Nome"},
            new int[]{30, 70, 30, 0}, 4,
            false
            , true, false
    );
    itemMedico.setColunaHint(4);

    itemSituacao.setDados("situacao", new String[]{"sit_codigo", "sit_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemSituacao.setColunaHint(1);

    itemPaciente.setDados("paciente", new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"},
            new int[]{70, 0}, 2, true, true, false);
    itemPaciente.setColunaHint(2);
    // Distinct keeps a patient listed once even when several rows match.
    itemPaciente.setSql("select distinct pac_codigo, pac_nome from paciente");

    itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0});
    itemExame.setColunaHint(1);

    itemUnidadeSaude.setDados("unidadesaude", new String[]{"uns_codigo", "uns_descricao", "uns_endereco"},
            new String[]{"Código", "Descrição", "Endereço"},
            new int[]{70, 0, 0});
    itemUnidadeSaude.setColunaHint(0);

    itemEmpresa.setDados("entidade", new String[]{"ent_codigo", "ent_fantasia"},
            new String[]{"Código", "Fantasia"},
            new int[]{70, 0});

    // No table lies behind this filter; its rows come from the fixed list below. The empty code
    // stands for exams without a result, and 'F' and 'R' are the same codes the convênio query
    // checks.
    itemSituacaoExames.setDados(null, new String[]{"", ""},
            new String[]{"Sit.", "Descrição"},
            new int[]{50, 0});
    itemSituacaoExames.setColunaHint(1);

    ArrayList<Object[]> listaSituacoes = new ArrayList<>();
    listaSituacoes.add(new Object[]{"", "Sem resultado"});
    listaSituacoes.add(new Object[]{"L", "Lançado"});
    listaSituacoes.add(new Object[]{"C", "Conferido"});
    listaSituacoes.add(new Object[]{"I", "Impresso"});
    listaSituacoes.add(new Object[]{"T", "A coletar"});
    listaSituacoes.add(new Object[]{"F", "Falta material"});
    listaSituacoes.add(new Object[]{"R", "Recoleta"});
    listaSituacoes.add(new Object[]{"A", "Faturamento"});
    listaSituacoes.add(new Object[]{"P", "Salvo parcial"});
    listaSituacoes.add(new Object[]{"E", "Entregue"});
    listaSituacoes.add(new Object[]{"O", "Repetição"});
    itemSituacaoExames.setConsultaFixa(listaSituacoes);

    // Configurando as bordas
    panelEsquerdo.setBorder(new TitledBorder("Filtro"));

    // Configurando mnemonics
    buttonNovo.setMnemonic('N');
    buttonSalvar.setMnemonic('S');
    buttonCancelar.setMnemonic('C');
    buttonImprimir.setMnemonic('I');
    buttonEletronico.setMnemonic('E');
    buttonFechar.setMnemonic('F');
    buttonFaturar.setMnemonic('t');
    buttonOpcoes.setMnemonic('O');

    Funcoes.imagemPesquisa(buttonDataInicio);
    Funcoes.imagemPesquisa(buttonDataFim);
    Funcoes.imagemPesquisa(buttonVencimento);

    buttonDataInicio.setFocusable(false);
    buttonDataFim.setFocusable(false);
    buttonVencimento.setFocusable(false);
    buttonOpcoes.setFocusable(false);

    // Carregando os itens no filtro
    if (mostrarFiltros) {
      this.montaFiltros();
    }

    // Configurando a margem do botão "Faturar"
    buttonFaturar.setMargin(new Insets(2, 2, 2, 2));

    // Controlando os campos
    this.controlaCampos();

    // Iniciando um novo faturamento
    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              FaturaExames.this.novo();
            }
          });

    // Adicionando as actions aos botões
    // Botão de opções (popup)
    buttonOpcoes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The popup opens right under the button, in the coordinates of its parent panel.
              menu.show(panelBotoesE, buttonOpcoes.getX(), 
                      buttonOpcoes.getY() + buttonOpcoes.getHeight());
            }
          });

    // Fecha a janela atual
    buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Only hides the window; the form and its state stay in place.
              Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
              FaturaExames.this.setVisible(false);
            }
          });

    // Limpa os campos e os quadros
    buttonNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              FaturaExames.this.novo();
            }
          });

    buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Message type 4 asks for confirmation; 0 confirms.
              if (Funcoes.mensagem(FaturaExames.this, 
                      "As informações adicionadas serão perdidas.", 4) == 0)
              {
                itemConvenio.clear();
                FaturaExames.this.limpaCampos();
                // status goes back to 1, the value it starts with.
                status = 1;
                FaturaExames.this.controlaCampos();
                buttonNovo.requestFocus();
              }
            }
          });

    // Salvando a fatura
    buttonSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              System.gc();
              // When salvar fails, nothing else on the form changes.
              faturaSalva = FaturaExames.this.salvar();

              // Se não salvar, não pode continuar
              if (!faturaSalva) {
                return;
              }
              ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class))
                      .setCheckBoxVisivel(false);
              ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class))
                      .setCheckBoxVisivel(false);
              // After saving, the checkbox is hidden in both renderer and editor so the selection
              // can no longer change, and exams left unchecked are taken out of the table.
              FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
              FuncoesGerais.repaintTabela(panelDireitoExames);
              FaturaExames.this.controlaCampos();

              // Informando
              Funcoes.mensagem(FaturaExames.this, 
                      "Fatura salva com o código: " + codigoFatura + ".", 5);
              System.gc();
            }
          });

    buttonEletronico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              if (!FuncoesGerais.haExamesFaturamento(panelDireitoExames)) {
                Funcoes.mensagem(FaturaExames.this, 
                        "Nenhum exame selecionado para o faturamento eletrônico.", 2);
                return;
              }

              boolean validado = false;
              String[] convenios = null;

              // The compact form bills a single convênio. Otherwise the codes selected in the
              // filter are used, and only the first one drives the configuration lookup and the
              // files.
              if ((FaturaExames.this instanceof FaturaExamesCompacta)) {
                convenios = new String[] {((FaturaExamesCompacta)FaturaExames.this).getConvenio()
                        .getCodigo().toString()};
              } else {
                convenios = FaturaExames.this.itemConvenio.getSelecionados(0);
              }
              Statement stTemp = Conexao.getStatement();
              FaturamentoEletronico fat = null;
              String protocolo = "";
              String[] situacoes = null;
              String xml = null;
              try {
                // With no convênio, validado stays false and the run stops with the configuration
                // message below.
                if ((convenios != null) && (convenios.length > 0)) {
                  StringBuilder buf = new StringBuilder(
                          "select con_faturaeletronica from convenios where fil_codigo = ");

                  buf.append(Variaveis.filialPadrao);
                  buf.append(" and con_codigo = ");
                  // The convênio code is appended to the SQL as it came from the filter or the
                  // compact form.
                  buf.append(convenios[0]);

                  ResultSet rs = Conexao.executeQuery(stTemp, buf);

                  if (rs.next()) {
                    // The convênio keeps its electronic-billing configuration as XML text in
                    // con_faturaeletronica. Its "protocolo" tag picks the implementation from
                    // FabricaFaturaEletronica, which also gives the exam situações that protocol
                    // accepts.
                    validado = Util.validaConfiguracaoConvenio(rs.getString("con_faturaeletronica"));
                    if (validado) {
                      xml = rs.getString("con_faturaeletronica");
                      protocolo = StringUtil.getValor(xml, "protocolo");
                      fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);
                      situacoes = fat.situacoesPermitidasExame(xml);
                    }
                  }
                }

              } catch (Exception ex) {
                ErrorLogger.mostraMensagem(FaturaExames.this, ex
                        .getMessage(), ex.getStackTrace(), "FaturaExames (305)");
              } finally {
                Conexao.fecharStatement(stTemp);
              }

              // A missing, invalid or unreadable configuration ends the run here, before anything
              // is disabled or shown.
              if ((!validado) || (fat == null)) {
                Funcoes.mensagem(FaturaExames.this, 
                        "O faturamento eletrônico não pode ser concluído pois não existe uma configuração para o convênio", 1);
              } else {
                // Disabled so the run cannot be started again while it is in progress.
                FaturaExames.this.buttonEletronico.setEnabled(false);
                Registro reg = ((AbstractFaturamentoEletronico)fat)
                        .parseXMLConfiguracao(xml);

                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                ArrayList<DadosFaturamento> requisicoes = new ArrayList<>();
                // Column 1 holds one DadosFaturamento per requisition. Other rows, such as the
                // footer, are not sent to verification.
                for (int i = 0; i < linhas.getRowCount(); i++) {
                  if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                    requisicoes.add((DadosFaturamento)linhas.getValueAt(i, 1));
                  }
                }
                int qtdeErros = 0;

                ((AbstractFaturamentoEletronico)fat).verificaErrosFatura(requisicoes, reg);
                for (int i = 0; i < requisicoes.size(); i++) {
                  DadosFaturamento requisicao = requisicoes.get(i);
                  if (requisicao.haProblemas()) {
                    qtdeErros++;
                  }
                }
                // The correction window only opens when at least one requisition has problems and
                // the configuration parsed into a Registro.
                if ((qtdeErros > 0) && (reg != null)) {
                  JanelaProblemasFaturamentoEletronico janela = null;
                  JanelaProblemasFaturamentoEletronicoBPA janelaBPA = null;
                  if (protocolo.equalsIgnoreCase("BPA")) {
                    // BPA needs a CBO for every doctor. Otherwise the run stops here with the
                    // button enabled again.
                    boolean todososMedicosPossuemCbos = FaturaExames.this.verificarSeTodosOsMedicosPossuemCbos(requisicoes);
                    if (!todososMedicosPossuemCbos) {
                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                    janelaBPA = new JanelaProblemasFaturamentoEletronicoBPA(
                            Laboratorio.getInstancia(), acessoAlterarTodosCamposFatEletronico);

                    janelaBPA.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico)fat);
                    janelaBPA.setVisible(true);

                    // The listener is detached before the rows are rebuilt, so the removals below
                    // do not reach it.
                    linhas.removeListenerLinhasRemovidas();

                    Object rodape = null;
                    // Removes every row, footer included. The i-- keeps the index at 0 as the rows
                    // shift up, so with 3 requisitions plus a footer each of the 4 passes removes
                    // row 0. The last row whose column 1 is not a DadosFaturamento is kept as the
                    // footer and added back after the corrected requisitions, so it stays last.
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        rodape = linhas.getValueAt(i, 1);
                      }
                      linhas.removeLinha(i--);
                    }
                    ArrayList<DadosFaturamento> requisicoesAtualizadas = janelaBPA.getRequisicoes();
                    for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                      linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                    }
                    linhas.adicionaLinha(rodape);

                    FuncoesGerais.atualizaModeloFatura(panelDireitoExames);

                    // If the window closes with problems left, the run stops. The corrected rows
                    // stay in the table for the next attempt.
                    if (janelaBPA.haProblemas()) {
                      Funcoes.mensagem(FaturaExames.this, 
                              "Não é possível gerar o faturamento eletrônico, pois, ainda há informações a serem corrigidas.", 2);

                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                  } else {
                    // The window receives versaoArquivo from the parsed configuration.
                    janela = new JanelaProblemasFaturamentoEletronico(Laboratorio
                            .getInstancia(), 
                            acessoAlterarTodosCamposFatEletronico, 
                            reg.getValor("versaoArquivo").toString());
                    janela.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico)fat);
                    janela.setVisible(true);

                    linhas.removeListenerLinhasRemovidas();

                    Object rodape = null;
                    // Same rebuild as in the BPA branch. Every row is removed at index 0, the
                    // non-requisition row is kept as the footer, and the window's corrected
                    // requisitions come back ahead of it.
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        rodape = linhas.getValueAt(i, 1);
                      }
                      linhas.removeLinha(i--);
                    }
                    ArrayList<DadosFaturamento> requisicoesAtualizadas = janela.getRequisicoes();
                    for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                      linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                    }
                    linhas.adicionaLinha(rodape);

                    FuncoesGerais.atualizaModeloFatura(panelDireitoExames);

                    if (janela.haProblemas()) {
                      Funcoes.mensagem(FaturaExames.this, 
                              "Não é possível gerar o faturamento eletrônico, pois, ainda há informações a serem corrigidas.", 2);

                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                  }
                }
                // For TISS configured with the situação attendance type, a requisition marked to
                // bill whose situação code is -1 stops the run.
                if ((protocolo.equalsIgnoreCase("TISS")) && 
                        (reg.getValor("tipoAtendimento").equals(TipoAtendimento.TIPO_ATENDIMENTO_SITUACAO.getDescricao()))) {
                  int i = 0;
                  while ((linhas != null) && (i < linhas.getRowCount())) {
                    if (((linhas.getValueAt(i, 0) instanceof DadosFaturamento)) && 
                            (((DadosFaturamento)linhas.getValueAt(i, 1)).getFaturar()) && 
                            (((DadosFaturamento)linhas.getValueAt(i, 1)).getCodigoSituacao() == -1)) {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "O faturamento eletrônico não pode ser concluído. Verifique as situações das requisições", 2);

                      return;
                    }
                    i++;
                  }
                }

                SplashMensagem telaEspera = SplashMensagem.getInstancia(
                        FaturaExames.this);
                telaEspera.mostrar("Gerando faturamento eletrônico. Aguarde...");

                // When the protocol restricts exam situações, every billed exam whose situação is
                // not in that list is a candidate for removal. The user is asked once: after a yes
                // the rest are removed without asking, and a no cancels the whole run.
                if (situacoes != null) {
                  linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                  boolean removeuExame = false;
                  if (linhas != null) {
                    boolean remover = false;
                    ArrayList<DadosExameFaturamento> exames;
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        DadosFaturamento dados = (DadosFaturamento)linhas.getValueAt(i, 1);
                        exames = dados.getExames();
                        int contagemRemovidos = 0;
                        for (DadosExameFaturamento exame : exames) {
                          if ((exame.getFaturar()) && 
                                  (ArraysUtil.indice(situacoes, exame.getSituacaoExame()) < 0)) {
                            if (!remover) {
                              remover = Funcoes.mensagem(
                                      FaturaExames.this, 
                                      "Alguns exames não podem ser faturados, pois a situação atual do exame não pode ser faturada.\n" +
                                      "Deseja remover esses exames do faturamento atual?", 4) == 0;
                            }

                            if (!remover) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "O faturamento foi cancelado por não atender às situações exigidas.", 1);

                              FaturaExames.this.buttonEletronico.setEnabled(true);
                              telaEspera.apagar();
                              return;
                            }

                            // The exam is unmarked and the requisition total is recalculated at
                            // once.
                            exame.setFaturar(false);

                            removeuExame = true;
                            contagemRemovidos++;
                            Calculos.calculaTotalRequisicao(dados);
                          }
                        }
                        // The requisition itself is unmarked only when every one of its exams was
                        // removed in this pass. For example, 3 exams with 2 removed keep it
                        // marked.
                        if (contagemRemovidos == exames.size()) {
                          dados.setFaturar(false);
                        }
                      }
                    }
                    if (removeuExame) {
                      Statement stCalculo = Conexao.getStatement();
                      try {
                        JTable tabela = FuncoesGerais.pegaTabela(panelDireitoExames);
                        // The grand total is recalculated into the last row of the table.
                        Calculos.calculaTotal(stCalculo, 
                                linhas.getRowCount() - 1, tabela, linhas);
                        tabela.revalidate();
                        tabela.repaint();
                      } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(null, ex
                                .getMessage(), ex.getStackTrace(), 
                                "FaturaExames : 460");
                      } finally {
                        Conexao.fecharStatement(stCalculo);
                      }
                    }
                    // Any removal ends the run here, so the user reviews the table and starts it
                    // again.
                    if (remover) {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "Alguns exames foram desmarcados do faturamento, confira as requisições antes de continuar.", 2);

                      FuncoesGerais.repaintTabela(panelDireitoExames);
                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      telaEspera.apagar();
                      return;
                    }
                  }
                }
                // The files are built from the saved invoice, so an unsaved one must be saved
                // first. Answer 1 stops the run.
                if (!faturaSalva) {
                  int resp = Funcoes.mensagem(
                          FaturaExames.this, 
                          "É necessário salvar a fatura para gerar o faturamento eletrônico.\nDeseja salvar?", 4);

                  if (resp == 1) {
                    telaEspera.apagar();
                    return;
                  }

                  // salvar returns whether the invoice was written. On success the table is locked
                  // the same way as after the Salvar button.
                  faturaSalva = FaturaExames.this.salvar();

                  if (!faturaSalva) {
                    return;
                  }
                  ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(
                          panelDireitoExames).getDefaultRenderer(
                          Object.class)).setCheckBoxVisivel(false);
                  ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(
                          panelDireitoExames).getDefaultEditor(
                          Object.class)).setCheckBoxVisivel(false);
                  FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                  FuncoesGerais.repaintTabela(panelDireitoExames);
                  FaturaExames.this.controlaCampos();
                }

                // Files are only created for a saved invoice with a code above -1 and a known
                // convênio.
                if (faturaSalva && (codigoFatura > -1) && 
                        (convenios != null) && (convenios.length > 0)) {
                  Statement st = Conexao.getStatement();
                  try {
                    if (validado) {
                      // There are two ways to write the files. solicitarDiretorioNoInicio asks for
                      // one directory up front and writes every file there. Otherwise the files
                      // are built first and each protocol decides where they go.
                      if (fat.solicitarDiretorioNoInicio()) {
                        String path = "";
                        JFileChooser file = ComponenteFactory.novoJFileChooser();
                        // Selection mode 1 is JFileChooser.DIRECTORIES_ONLY.
                        file.setFileSelectionMode(1);
                        // Any result other than 0 (APPROVE_OPTION) cancels. The finally below
                        // still closes the statement, hides the splash and enables the button
                        // again.
                        if (file.showSaveDialog(FaturaExames.this) != 0) {
                          return;
                        }
                        path = file.getSelectedFile().getAbsolutePath();

                        ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(
                                FaturaExames.this.getTopLevelAncestor(), 
                                codigoFatura, convenios[0], path);
                        
                        telaEspera.apagar();
                        int contaArquivos = 0;
                        if ((arquivos != null) && (arquivos.size() > 0)) {
                          for (ArquivoFaturamentoEletronico arquivo : arquivos) {
                            // Files with empty XML are neither written nor counted.
                            if (!Funcoes.textoVazio(arquivo.getXML())) {
                              String extensao = 
                                      FabricaFaturaEletronica.getExtensaoArquivo(
                                      protocolo, xml);

                              // Directory, backslash, file name and optional extension. For
                              // example, directory "saida", name "lote1" and extension "xml" give
                              // "saida\lote1.xml"; a null extension gives "saida\lote1".
                              String nomeArquivo = path + "\\" + arquivo.getNome() + (
                                      extensao == null ? "" : "." + extensao);
                              StringUtil.escreverArquivoTexto(nomeArquivo, 
                                      arquivo.getXML(), fat
                                      .getCodificacaoArquivo());
                              // SLine counts the files it writes and reports once at the end;
                              // other protocols report each file.
                              if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Arquivo criado com sucesso.\n" + nomeArquivo, 2);
                              }
                              else
                              {
                                contaArquivos++;
                              }
                            }
                          }
                          // SLine summary. Example: 3 files with 2 written give the partial
                          // message, and files with empty XML count as not written.
                          if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo()))
                            if (contaArquivos == arquivos.size()) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Arquivo(s) criado(s) com sucesso.", 2);
                            } else if (contaArquivos == 0) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Nenhum arquivo gerado.", 2);
                            } else {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Não foi possível gerar todos os arquivos.", 2);
                            }
                        }
                      }
                      else
                      {
                        ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(
                                FaturaExames.this.getTopLevelAncestor(), 
                                codigoFatura, convenios[0], "");
                        
                        telaEspera.apagar();
                        // Protocols other than Resuline get a save dialog per file. It is
                        // pre-filled with the file name and filtered by the protocol's extension
                        // when there is one.
                        if (!protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                          if ((arquivos != null) && (arquivos.size() > 0)) {
                            int contaArquivos = 0;
                            for (ArquivoFaturamentoEletronico arquivo : arquivos) 
                              if (!Funcoes.textoVazio(arquivo.getXML())) {
                                JFileChooser file = ComponenteFactory.novoJFileChooser();
                                String extensao = 
                                        FabricaFaturaEletronica.getExtensaoArquivo(
                                        protocolo, xml);

                                if (extensao != null) {
                                  file.setFileFilter(ComponenteFactory.novoFileFilter(
                                          "Arquivos de Faturamento", 
                                          extensao));
                                }
                                file.setSelectedFile(new File(arquivo.getNome()));
                                // A cancelled dialog skips only that file; the loop moves on to
                                // the next.
                                if (file.showSaveDialog(
                                        FaturaExames.this) == 0) {
                                  String path = null;
                                  // concatenarExtensao adds the extension to the chosen path. With
                                  // no extension the path is used as typed.
                                  if (extensao != null)
                                    path = StringUtil.concatenarExtensao(file.getSelectedFile().getAbsolutePath(),
                                            "." + extensao);
                                  else {
                                    path = file.getSelectedFile().getAbsolutePath();
                                  }
                                  StringUtil.escreverArquivoTexto(path, arquivo.getXML(), fat
                                    .getCodificacaoArquivo());
                                  if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo()))
                                    Funcoes.mensagem(FaturaExames.this,
                                      "Arquivo criado com sucesso.\n" + path, 2);
                                  else {  contaArquivos++;
                                  }
                                }
                              }
                            if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                              if (contaArquivos == arquivos.size()) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Arquivo(s) criado(s) com sucesso.", 2);
                              }
                              else if (contaArquivos == 0) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Nenhum arquivo gerado.", 2);
                              } else {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Não foi possível gerar todos os arquivos.", 2);
                              }

                            }

                          }

                        }
                        else if ((arquivos != null) && (arquivos.size() > 0)) {
                          // Resuline writes each file under its own name, with no dialog. Names
                          // containing "xml" are written as text and names containing "pdf" as
                          // bytes from getConteudo. A file is skipped only when both XML and
                          // content are empty; every other file is counted, even one whose name
                          // matches neither.
                          int contaArquivos = 0;
                          for (ArquivoFaturamentoEletronico arquivo : arquivos)
                          {
                            if ((Funcoes.textoVazio(arquivo.getXML())) && 
                                    (arquivo.getConteudo() == null)) {
                              continue;
                            }
                            if (arquivo.getNome().contains("xml")) {
                              StringUtil.escreverArquivoTexto(arquivo.getNome(), 
                                      arquivo.getXML(), fat
                                      .getCodificacaoArquivo());
                            } else if (arquivo.getNome().contains("pdf")) {
                              File file = new File(arquivo.getNome());
                              FileOutputStream fileWriter = new FileOutputStream(file);
                              fileWriter.write(arquivo.getConteudo());
                              fileWriter.close();
                              System.gc();
                            }
                            contaArquivos++;
                          }
                          if (protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                            if (contaArquivos == arquivos.size()) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Arquivo(s) criado(s) com sucesso.", 2);
                            }
                            else if (contaArquivos == 0) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Nenhum arquivo gerado.", 2);
                            } else {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Não foi possível gerar todos os arquivos.", 2);
                            }

                          }

                        }

                        // For SantaCasaMiguelopolis one extra message names the first file,
                        // provided it has a name.
                        if ((arquivos != null) && (arquivos.size() > 0) && 
                                (!StringUtil.isEmpty(arquivos.get(0).getNome())) && 
                                (protocolo.equalsIgnoreCase(SantaCasaMiguelopolis.getNomeProtocolo()))) {
                          Funcoes.mensagem(FaturaExames.this, 
                                  "Arquivo criado com sucesso.\n" + 
                                  arquivos.get(0).getNome(), 2);
                        }
                      }
                    }
                    else
                    {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "O convênio selecionado não está habilitado para criar arquivos de faturamento", 1);
                    }
                  }
                  catch (Exception ex) {
                    ErrorLogger.mostraMensagem(FaturaExames.this, ex
                            .getMessage(), ex.getStackTrace(), 
                            "FaturaExames (256)");
                  } finally {
                    Conexao.fecharStatement(st);
                    // Once the file step ends, the splash is always hidden and the button enabled
                    // again, whatever happened.
                    if (telaEspera != null) {
                      telaEspera.apagar();
                    }
                    FaturaExames.this.buttonEletronico.setEnabled(true);
                  }
                }
              }
            }
          });

    // Imprimir
    buttonImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The first print entry names the grouped invoice when imprimirAgrupada is set.
              itemImprimirFatura.setText(imprimirAgrupada? "Fatura agrupada": "Fatura");
              menuImprimir.show(panelBotoesD, buttonImprimir.getX(), 
                      buttonImprimir.getY() + buttonImprimir.getHeight());
            }
          });

    // Filtrando os exames para faturamento
    buttonFaturar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The two option checks are saved as the user parameter FaturaExames.ultimoFiltro
              // before searching, e.g.
              // "<verificarconferidos>true</verificarconferidos><exibirnaofaturar>false</exibirnaofaturar>".
              String tmp = "<verificarconferidos>" + 
                      itemCheckVerificarNaoConferidos.isSelected() + 
                      "</verificarconferidos>";
              tmp = tmp + "<exibirnaofaturar>" + 
                      itemCheckExibirMarcadosNaoFaturar.isSelected() + 
                      "</exibirnaofaturar>";
              ParametrosUsuarios.setValor("FaturaExames.ultimoFiltro", tmp);
              ParametrosUsuarios.salvarParametros(true);
              // Only filled fields are parsed, as dd/MM/yyyy. An empty field leaves the previous
              // value of its date variable in place.
              if (!Funcoes.textoVazio(txtVencimento)) {
                dataVencimento = Funcoes.getData("dd/MM/yyyy", 
                        txtVencimento.getText());
              }
              if (!Funcoes.textoVazio(txtDataInicio)) {
                dataInicio = Funcoes.getData("dd/MM/yyyy", 
                        txtDataInicio.getText());
              }
              if (!Funcoes.textoVazio(txtDataFim)) {
                dataFim = Funcoes.getData("dd/MM/yyyy", 
                        txtDataFim.getText());
              }
              FaturaExames.this.pesquisaFaturamento();
              System.gc();
            }
          });

    // Datas
    buttonDataInicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Funcoes.mostraData(txtDataInicio, buttonDataInicio,
                      panelEsquerdo, true);
            }
          });

    buttonDataFim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, 
                      true);
            }
          });

    buttonVencimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Funcoes.mostraData(txtVencimento, buttonVencimento,
                      panelEsquerdo, true);
            }
          });

    // Menus de alteração
    itemAdicional.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              // The last row's column 0 holds the grand total as DadosTotalGeral; without it
              // nothing happens. mudaValor's second argument picks the value: 1 here for
              // adicional, 3 for desconto and 2 for despesas below.
              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), 1, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                // Any change marks the invoice unsaved, so electronic billing asks to save again.
                faturaSalva = false;
              }
            }
          });

    itemDesconto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), 3, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    itemDespesas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), 2, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    itemMensagem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                AlterarMensagem msg = new AlterarMensagem((Window)FaturaExames.this
                        .getTopLevelAncestor());
                msg.setMensagem(dados.getMensagem());
                msg.setVisible(true);
                // The new message is only applied on OK, but the invoice is marked unsaved either
                // way.
                if (msg.isOK()) {
                  dados.setMensagem(msg.getMensagem());
                }
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    itemConfigurarFiltroConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              FiltroDataConvenio filtro = new FiltroDataConvenio(
                      (Frame)FaturaExames.this.getTopLevelAncestor());
              filtro.setVisible(true);
              if (filtro.getOK()) {
                // The chosen range is kept in these fields until the filter is removed, which sets
                // both to null.
                dataInicialConvenios = filtro.getDataInicial();
                dataFinalConvenios = filtro.getDataFinal();

                Statement st = Conexao.getStatement();
                boolean selecaoOK = false;
                try {
                  StringBuilder buf = new StringBuilder(
                          "select distinct a.con_codigo, b.con_fantasia from requisicao a ");

                  buf.append(
                          "left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                  buf.append(
                          "left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
                  buf.append("left join examematcoleta d on a.fil_codigo = ");
                  buf.append(
                          "d.fil_codigo and c.exa_codigo = d.exa_codigo and c.mco_codigo = d.mco_codigo ");
                  buf.append(
                          "left join exames e on a.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo ");
                  buf.append("where a.fil_codigo = ").append(
                          Variaveis.filialPadrao);
                  // Both ends of the range are inclusive and are written month first (MM/dd/yyyy),
                  // unlike the dd/MM/yyyy text fields.
                  buf.append(" and a.req_dtfatura >= '").append(
                          Funcoes.formataData("MM/dd/yyyy", 
                          dataInicialConvenios)).append("' ");
                  buf.append(" and a.req_dtfatura <= '").append(
                          Funcoes.formataData("MM/dd/yyyy", 
                          dataFinalConvenios)).append("' ");
                  // Only requisitions and exams not excluded, not prohibited and not yet billed or
                  // given as courtesy are counted. A null exr_naofaturar counts as billable. The
                  // where conditions on c, d and e also drop requisitions with no matching exam,
                  // so those left joins act as inner joins.
                  buf.append(" and a.req_excluida = false ");
                  buf.append(" and c.exr_excluido = false ");
                  buf.append(" and d.emc_proibido = false and e.exa_proibido = false ");
                  buf.append(" and ");
                  buf.append("(c.exr_naofaturar <> true or c.exr_naofaturar is null) ");
                  buf.append(" and c.exr_datafatura is null ");
                  buf.append(" and c.exr_datacortesia is null ");
                  // When con_fatfmaterial is false, exams in situação 'F' are left out. Otherwise
                  // the comparison is against '.', which none of the situação codes in the filter
                  // list equals, so no exam is dropped. A null flag also falls into the else
                  // branch.
                  buf.append(" and (case b.con_fatfmaterial when false then c.exr_situacao <> '");

                  buf.append("F").append("' else c.exr_situacao <> '.' end) ");
                  // Same rule for recoleta: 'R' is excluded only when con_faturarrecoleta is
                  // false, and '..' is the value no situação matches.
                  buf.append(" and (case b.con_faturarrecoleta when false then c.exr_situacao <> '");

                  buf.append("R").append("' else c.exr_situacao <> '..' end) ");
                  buf.append("order by a.con_codigo ");

                  ResultSet rs = Conexao.executeQuery(st, buf);

                  ArrayList<Object[]> lista = new ArrayList<>();

                  while (rs.next()) {
                    lista.add(new Object[]{Integer.valueOf(rs.getInt("con_codigo")), rs
                            .getString("con_fantasia")});
                  }

                  // The fixed convênio list is replaced by the query result even when it is empty.
                  // Only the selection, the marked title and the date fields wait for at least one
                  // convênio.
                  itemConvenio.setConsultaFixa(lista);

                  // A result with no convênio leaves the filter unselected and the date fields
                  // untouched.
                  selecaoOK = lista.size() > 0;
                } catch (Exception e2) {
                  ErrorLogger.mostraMensagem(FaturaExames.this, e2
                          .getMessage(), e2.getStackTrace(), 
                          "FaturaExames: 588");
                } finally {
                  Conexao.fecharStatement(st);
                }
                if (selecaoOK) {
                  itemConvenio.setSelected(true);
                  // The red asterisks in the title show that the list is restricted to convênios
                  // found for the chosen dates. The same dates are copied into the search fields.
                  itemConvenio.setTitulo("<html>Convênio<font color='red'>***</font></html>");
                  txtDataInicio
                          .setText(Funcoes.formataData("dd/MM/yyyy", 
                          dataInicialConvenios));
                  txtDataFim.setText(Funcoes.formataData("dd/MM/yyyy", 
                          dataFinalConvenios));
                }
              }
            }
          });

    itemRemoverFiltroConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Undoes everything the configuration set: title, chosen items, fixed list,
              // selection and dates.
              itemConvenio.setTitulo("Convênio");
              itemConvenio.clear();
              itemConvenio.removerConsultaFixa();
              itemConvenio.setSelected(false);
              dataInicialConvenios = null;
              dataFinalConvenios = null;
            }
          });

    // Mudando os status dos exames para Não Faturar
    itemMarcarFaturamento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
              FaturaExames.this.marcarExameParaNaoFaturar();
              FuncoesGerais.repaintTabela(panelDireitoExames);
              faturaSalva = false;
            }
          });

    // Visualização de resultado anterior
    itemVisualizarResultado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Integer linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              // -1 means no row is selected.
              if (linha > -1) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getRequisicao();
                String codigoFilial = String.valueOf(((DadosFaturamento)linhas.getValueAt(linha, 1))
                        .getCodigoFilial());
                String nomePaciente = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getNomePaciente();
                DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores.novaInstancia(getTopLevelAncestor());
                if (dialogo != null) {
                  boolean mostrar = false;
                  mostrar = dialogo.setRequisicao((Window)getTopLevelAncestor(), 
                          codigoFilial, nomePaciente, 
                          String.valueOf(codigoRequisicao));

                  if (mostrar)
                    dialogo.setVisible(true);
                }
              }
            }
          });
    itemDataFatura.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);

              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                AlterarDataFatura msg = new AlterarDataFatura((Window)FaturaExames.this
                        .getTopLevelAncestor());
                Date dataFatura = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getDataFaturaRequisicao();
                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getRequisicao();
                int filialRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getCodigoFilial();
                msg.setData(Funcoes.formataData(dataFatura));
                msg.setVisible(true);
                if (msg.isOK()) {
                  dataFatura = Funcoes.stringToDate(msg.getData());
                  boolean removeLinha = false;
                  // The compact form skips the range check. A date after the end field or before
                  // the start field asks the user first. Declining (answer 1) returns before
                  // anything is changed; accepting marks the row for removal once the writes
                  // succeed.
                  if ((!(FaturaExames.this instanceof FaturaExamesCompacta)) && 
                          ((dataFatura
                          .after(Funcoes.stringToDate(txtDataFim
                          .getText())) || 
                          (dataFatura
                          .before(Funcoes.stringToDate(txtDataInicio
                          .getText())))))) {
                    if (Funcoes.mensagem(
                            FaturaExames.this, 
                            "A data de fatura informada não está no intervalo de datas selecionadas.\n Confirma a retirada da requisição do faturamento?", 
                            4) == 1) {
                      return;
                    }
                    removeLinha = true;
                  }
                  // The in-memory date changes before the database writes below.
                  DadosFaturamento dadosFatura = (DadosFaturamento)linhas.getValueAt(linha, 1);
                  dadosFatura.setDataFaturaRequisicao(dataFatura);

                  Statement st = Conexao.getStatement();
                  try {
                    StringBuilder buf = new StringBuilder(
                            "update requisicao set req_dtfatura = '");

                    // SQL dates here are month first (MM/dd/yyyy) while the form fields are
                    // dd/MM/yyyy. Keep the two formats apart when editing either.
                    buf.append(Funcoes.formataData("MM/dd/yyyy", dataFatura));
                    buf.append("', usr_codigo = '");
                    buf.append(Variaveis.login);
                    buf.append("' where fil_codigo = ");
                    buf.append(filialRequisicao);
                    buf.append(" and req_codigo = ");
                    buf.append(codigoRequisicao);

                    // The update and the audit insert share one statement, and arquivaSQL runs
                    // only after both.
                    Conexao.execute(String.valueOf(filialRequisicao), st, 
                            buf.toString());

                    buf.delete(0, buf.length());
                    buf.append(
                            "insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");

                    buf.append(filialRequisicao);
                    buf.append(", ");
                    buf.append(codigoRequisicao);
                    buf.append(", '");
                    buf.append(Variaveis.login);
                    // The audit row stores the user and the current time down to milliseconds.
                    buf.append("', '").append(
                            Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", 
                            new Date())).append("')");

                    Conexao.execute(String.valueOf(filialRequisicao), st, 
                            buf.toString());

                    // Every exam of the requisition goes to ExportaFiliais.gravaRequisicao on the
                    // same statement, before arquivaSQL.
                    for (int i = 0; i < dadosFatura.getExamesCount(); i++) {
                      DadosExameFaturamento exm = dadosFatura
                              .getExame(i);
                      ExportaFiliais.gravaRequisicao(filialRequisicao, 
                              codigoRequisicao, exm
                              .getCodigoExame(), exm
                              .getCodigoMaterial()
                              .intValue(), "U", "U", st);
                    }

                    // The row leaves the table only after all writes ran, and before arquivaSQL.
                    if (removeLinha) {
                      linhas.removeLinha(linha);
                    }
                    Conexao.arquivaSQL();

                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    faturaSalva = false;
                  } catch (Exception ex) {
                    try {
                      Conexao.anulaSQL();
                    } catch (Exception e1) {
                    }
                    ErrorLogger.mostraMensagem(FaturaExames.this, ex
                            .getMessage(), ex.getStackTrace(), 
                            "FaturaExames (508)");
                  } finally {
                    DBUtil.fecharStatement(st);
                  }
                }
              }
            }
          });
    itemImprimirResultado.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            // Recomputed each time the submenu opens, so the single-result entry is only enabled
            // while a row is selected.
            public void menuSelected(MenuEvent e) {
              itemImprimirResultadoSelecionado
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    itemImprimirGuia.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            // Same rule for the single-guide entry.
            public void menuSelected(MenuEvent e) {
              itemImprimirGuiaSelecionada
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    itemImprimirGuiaSelecionada.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Printing runs on its own thread. The second argument is 0 for the guide entries
              // and 1 for the requested-exams guide entries.
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(false, 0);
                }
              }
              .start();
            }
          });

    itemImprimirTodasGuias.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(true, 0);
                }
              }
              .start();
            }
          });

    itemImprimirResultadoSelecionado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de resultado - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirResultado(false);
                }
              }
              .start();
            }
          });

    itemImprimirTodosResultados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de resultado - Evtevex") {
                public void run() {
                  // The dialog defaults to "Não"; only 0 ("Sim") prints every result of the
                  // invoice.
                  int confirmacao = JOptionPane
                          .showOptionDialog(
                          FaturaExames.this, 
                          "Serão impressos os resultados de todas as requisições da fatura.\nDeseja continuar?", 
                          "Confirma Impressão", 
                          0, 3, 
                          ImagemUtils
                          .carregaImagemEvtevex("dialog_question.gif"), 
                          new Object[]{"Sim", "Não"}, "Não");

                  if (confirmacao == 0) {
                    FaturaExames.this.imprimirResultado(true);
                  }
                }
              }
              .start();
            }
          });

    itemImprimirGuiaExameSolicitados.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            // Same rule for the single requested-exams guide entry.
            public void menuSelected(MenuEvent e) {
              itemImprimirGuiaExameSelecionada
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    itemImprimirGuiaExameSelecionada.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(false, 1);
                }
              }
              .start();
            }
          });

    itemImprimirTodasGuiasExames.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(true, 1);
                }
              }
              .start();
            }
          });

    itemDeveGuia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                boolean deviaGuia = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getDeveGuia();

                // Toggles the flag. Because it was just flipped, deviaGuia is always the opposite
                // of deveGuia, so the else branch below runs whenever the flag was cleared.
                boolean deveGuia = !((DadosFaturamento)linhas.getValueAt(linha, 1)).getDeveGuia();
                ((DadosFaturamento)linhas.getValueAt(linha, 1)).setDeveGuia(deveGuia);
                int filial = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getCodigoFilial();

                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1))
                        .getRequisicao();

                // reenviarRequisicaoWeb takes four statements besides the one used for the update.
                // All five are closed together in the finally block.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                Statement st3 = Conexao.getStatement();
                Statement st4 = Conexao.getStatement();
                Statement st5 = Conexao.getStatement();
                try {
                  StringBuilder bui = new StringBuilder(
                          "update requisicao set req_deveguia = ");
                  bui.append(deveGuia ? "TRUE" : "FALSE");
                  bui.append(" where fil_codigo = ");
                  bui.append(filial);
                  bui.append(" and req_codigo = ");
                  bui.append(codigoRequisicao);

                  Conexao.execute(String.valueOf(filial), st, bui.toString());

                  // Web export only happens when Variaveis.exportarWebFilial is set. Setting the
                  // flag queues a "D" entry for the requisition in the web export, and clearing it
                  // resends the requisition.
                  if (Variaveis.exportarWebFilial) {
                    if (deveGuia) {
                      String[] comandoRequisicao = new String[4];
                      comandoRequisicao[0] = "codigoBase";
                      comandoRequisicao[1] = Variaveis.codigoBaseWeb;

                      comandoRequisicao[2] = "codigoRequisicao";
                      comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(
                              String.valueOf(filial), 
                              String.valueOf(codigoRequisicao), st);

                      DBUtil.insereExportaWeb(String.valueOf(filial), st, 
                              "requisicao", "D", comandoRequisicao);
                    }
                    else if (deviaGuia)
                    {
                      FuncoesGerais.reenviarRequisicaoWeb(st3, st2, st4, st5, 
                              String.valueOf(filial), 
                              String.valueOf(codigoRequisicao));
                    }

                  }

                  // arquivaSQL follows both the update and the web entry. On error anulaSQL is
                  // called and its own failure is ignored, so the original error is the one shown.
                  Conexao.arquivaSQL();
                } catch (Exception ex) {
                  try {
                    Conexao.anulaSQL();
                  } catch (Exception e1) {
                  }
                  ErrorLogger.mostraMensagem(FaturaExames.this, ex
                          .getMessage(), ex.getStackTrace(), 
                          "FaturaExames");
                } finally {
                  Conexao.fecharStatement(st, st2, st3, st4, st5);
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    itemDeveGuiaExame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              ArrayList<DadosExameFaturamento> listaExames = null;
              DadosFaturamento dados = null;
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                dados = (DadosFaturamento)linhas.getValueAt(linha, 1);
                listaExames = dados.getExames();
              }
              if ((listaExames != null) && (listaExames.size() > 0)) {
                // The dialog edits this requisition's exam objects directly. Afterwards every
                // exam's current flag is written, whether or not it changed, keyed by filial,
                // requisição, exame and material, with one arquivaSQL for all of them.
                TelaDeveGuiaExame telaDeveGuiaExame = new TelaDeveGuiaExame(
                        Laboratorio.getInstancia(), listaExames);

                telaDeveGuiaExame.setVisible(true);

                try {
                  StringBuilder buf = new StringBuilder();
                  buf.append(" update examerequisicao ");
                  buf.append("    set exr_deveguia = ? ");
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and mco_codigo = ? ");

                  PreparedStatement st = Conexao.getPreparedStatement(buf.toString());
                  for (int i = 0; i < listaExames.size(); i++) {
                    DadosExameFaturamento exame = listaExames.get(i);
                    st.setBoolean(1, exame.getDeveGuia());
                    st.setInt(2, dados.getCodigoFilial());
                    st.setInt(3, dados.getRequisicao());
                    st.setString(4, exame.getCodigoExame());
                    st.setInt(5, exame.getCodigoMaterial());

                    // One update per exam, all with the same prepared statement.
                    st.executeUpdate();
                  }
                  Conexao.arquivaSQL();
                } catch (SQLException sqle) {
                  try {
                    Conexao.anulaSQL();
                  } catch (SQLException e1) {
                  }
                  ErrorLogger.mostraMensagem(
                          FaturaExames.this, 
                          "Não foi possível atualizar dados dos exames.\n" + 
                          sqle.getMessage(), 
                          sqle.getStackTrace());
                }

                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    itemAlterarGuiaExames.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              PreparedStatement prstNormal;
              PreparedStatement prstAgrupado;
              StringBuilder buf = new StringBuilder();
              buf.append(" update examerequisicao ");
              buf.append("    set exr_deveguia = ? ");
              buf.append("       ,exr_guia = ? ");
              buf.append("       ,exr_validadeguia = ? ");
              buf.append("       ,exr_dataguia = ? ");
              buf.append("  where fil_codigo = ? ");
              buf.append("    and req_codigo = ? ");
              buf.append("    and exa_codigo = ? ");
              buf.append("    and mco_codigo = ? ");

              prstNormal = Conexao.getPreparedStatement(buf.toString());

              buf.setLength(0);
              buf.append(" update examerequisicaoguiaagrupada ");
              buf.append("    set exg_guia = ? ");
              buf.append("       ,exg_validadeguia = ? ");
              buf.append("       ,exg_deveguia = ? ");
              buf.append("       ,exg_dataguia = ? ");
              buf.append("  where fil_codigo = ? ");
              buf.append("    and exa_codigo = ? ");
              buf.append("    and exa_codfilho = ? ");
              buf.append("    and mco_codigo = ? ");
              buf.append("    and mco_codfilho = ? ");
              buf.append("    and req_codigo = ? ");

              prstAgrupado = Conexao.getPreparedStatement(buf.toString());

              AlteraGuiasFaturamento telaAlteracao = null;
              ArrayList<DadosExameFaturamento> listaExames = null;
              DadosFaturamento dados = null;
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                dados = (DadosFaturamento)linhas.getValueAt(linha, 1);

                // The second argument is true when the requisition's convênio differs from its
                // principal convênio. Acesso decides the third.
                telaAlteracao = new AlteraGuiasFaturamento(Laboratorio.getInstancia(), dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal(), 
                        Acesso.getAcesso(600200116L));

                telaAlteracao.setGuiasRequisicao(dados.getGuia(), 
                        dados.getGuiaPrincipal(), 
                        dados.isGuiaConferida());

                listaExames = dados.getExames();
                if (listaExames != null) {
                  for (int i = 0; i < listaExames.size(); i++) {
                    DadosExameFaturamento exame = listaExames.get(i);
                    telaAlteracao.adicionarExame(
                            Integer.valueOf(
                            dados.getCodigoFilial()), 
                            Integer.valueOf(
                            dados.getCodigoConvenio()), 
                            exame);
                  }
                }
              }

              if (telaAlteracao != null) {
                telaAlteracao.setVisible(true);
                if (telaAlteracao.getOK())
                {
                  boolean isConsiderarGuiasConferidas = telaAlteracao
                          .getConsiderarGuiasConferidas();
                  // A guide already marked as confirmed stays confirmed; the dialog can only turn
                  // the flag on.
                  dados.setGuiaConferida(dados.isGuiaConferida() ? true
                          : isConsiderarGuiasConferidas);
                  dados.setGuia(telaAlteracao.getGuiaRequisicao());
                  dados.setGuiaPrincipal(telaAlteracao
                          .getGuiaPrincipalRequisicao());

                  try {
                    buf.setLength(0);
                    buf.append(" update requisicao ");
                    buf.append("    set req_guia = ? ");
                    buf.append("    ,req_guiaprincipal = ? ");
                    if (isConsiderarGuiasConferidas) {
                      // COALESCE keeps the first confirmation time and user. They are only filled
                      // while still empty, so confirming again does not move them.
                      buf.append("  ,req_dataguiaconferida = COALESCE(req_dataguiaconferida, localtimestamp) ");
                      buf.append("  ,usr_codguiaconferida = COALESCE(usr_codguiaconferida, ?) ");
                    }
                    buf.append("  where fil_codigo = ").append(
                            dados.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(
                            dados.getRequisicao());

                    PreparedStatement prst = Conexao
                            .getPreparedStatement(buf.toString());

                    // A null guide is written as null. Any other value goes through textoDB and is
                    // trimmed.
                    prst
                            .setString(1, dados.getGuia() == null ? null :
                            StringUtil.textoDB(dados.getGuia()).trim());
                    prst
                            .setString(2, dados.getGuiaPrincipal() == null ? null :
                            StringUtil.textoDB(dados.getGuiaPrincipal())
                            .trim());

                    // The third parameter exists only when the confirmation lines were added to
                    // the SQL above.
                    if (isConsiderarGuiasConferidas) {
                      prst.setString(3, Variaveis.login);
                    }
                    prst.executeUpdate();
                  }
                  catch (SQLException sqle)
                  {
                    try {
                      Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(
                            FaturaExames.this, 
                            "Não foi possível atualizar os dados da requisição.\n" + 
                            sqle.getMessage(), sqle
                            .getStackTrace());
                  }

                  ArrayList<DadosExameFaturamento> listaExamesConfigurados = telaAlteracao
                          .getExames();
                  for (int i = 0; i < listaExamesConfigurados.size(); i++) {
                    DadosExameFaturamento exameAlterado = listaExamesConfigurados
                            .get(i);

                    if (listaExames != null) {
                      for (int j = 0; j < listaExames.size(); j++) {
                        DadosExameFaturamento exame = listaExames
                                .get(j);
                        // Matching is by exam code, ignoring case, and material is not compared.
                        // Each break stops at the first exam that matches.
                        if (exame.getCodigoExame()
                                .equalsIgnoreCase(exameAlterado
                                .getCodigoExame())) {
                          exame.setDeveGuia(
                                  exameAlterado.getDeveGuia());
                          exame.setCodigoGuia(
                                  exameAlterado.getCodigoGuia());
                          exame.setValidadeGuia(
                                  exameAlterado.getValidadeGuia());
                          exame.setDataGuia(
                                  exameAlterado.getDataGuia());
                          try {
                            // Same plain-or-grouped split as in the replicate action: equal codes
                            // go to examerequisicao, the rest to examerequisicaoguiaagrupada.
                            if (exame.getCodigoExame()
                                    .equalsIgnoreCase(exame
                                    .getExamePai().getCodigo())) {
                              prstNormal.setBoolean(1, 
                                      exame
                                      .getDeveGuia());
                              prstNormal
                                      .setString(
                                      2, 
                                      exame
                                      .getCodigoGuia() == 
                                      null ? null
                                      : exame
                                      .getCodigoGuia()
                                      .trim());
                              prstNormal
                                      .setDate(
                                      3, 
                                      exame
                                      .getValidadeGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getValidadeGuia()
                                      .getTime()));
                              prstNormal
                                      .setDate(
                                      4, 
                                      exame
                                      .getDataGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getDataGuia()
                                      .getTime()));
                              prstNormal
                                      .setInt(
                                      5, 
                                      dados
                                      .getCodigoFilial());
                              prstNormal
                                      .setInt(6, 
                                      dados
                                      .getRequisicao());
                              prstNormal
                                      .setString(
                                      7, 
                                      exame
                                      .getCodigoExame());
                              prstNormal
                                      .setInt(
                                      8, 
                                      exame
                                      .getCodigoMaterial()
                                      .intValue());

                              prstNormal.executeUpdate();
                              break;
                            }
                            else {
                              // The grouped statement binds guia, validade, deveguia and data in
                              // that order, which is not the order used by prstNormal. Keep each
                              // setter matched to its own SQL.
                              prstAgrupado
                                      .setString(
                                      1, 
                                      exame
                                      .getCodigoGuia() == 
                                      null ? null
                                      : exame
                                      .getCodigoGuia()
                                      .trim());
                              prstAgrupado
                                      .setDate(
                                      2, 
                                      exame
                                      .getValidadeGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getValidadeGuia()
                                      .getTime()));
                              prstAgrupado
                                      .setBoolean(
                                      3, 
                                      exame
                                      .getDeveGuia());
                              prstAgrupado
                                      .setDate(
                                      4, 
                                      exame
                                      .getDataGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getDataGuia()
                                      .getTime()));
                              prstAgrupado
                                      .setInt(
                                      5, 
                                      dados
                                      .getCodigoFilial());
                              prstAgrupado
                                      .setString(
                                      6, 
                                      exame
                                      .getExamePai()
                                      .getCodigo());
                              prstAgrupado
                                      .setString(
                                      7, 
                                      exame
                                      .getCodigoExame());
                              prstAgrupado
                                      .setInt(
                                      8, 
                                      exame
                                      .getExamePai()
                                      .getMaterial());
                              prstAgrupado
                                      .setInt(
                                      9, 
                                      exame
                                      .getCodigoMaterial()
                                      .intValue());
                              prstAgrupado
                                      .setInt(
                                      10, 
                                      dados
                                      .getRequisicao());
                              prstAgrupado
                                      .executeUpdate();
                              break;
                            }
                          }
                          catch (SQLException sqle)
                          {
                            try {
                              Conexao.anulaSQL();
                            } catch (SQLException e1) {
                            }
                            ErrorLogger
                                    .mostraMensagem(
                                    FaturaExames.this, 
                                    "Não foi possível atualizar dados do exame.\n" + 
                                    sqle.getMessage(), 
                                    sqle.getStackTrace());

                            // A failed exam update calls anulaSQL and is reported. The search for
                            // that exam stops, but the remaining configured exams are still
                            // written.
                            break;
                          }
                        }
                      }
                    }
                  }
                  // A single arquivaSQL follows the requisição update and all exam updates above.
                  // If it fails, anulaSQL is called and its own failure is ignored, so the
                  // original error is the one shown.
                  try {
                    Conexao.arquivaSQL();
                  } catch (SQLException e1) {
                    try {
                      Conexao.anulaSQL();
                    }
                    catch (SQLException e2) {
                    }
                    ErrorLogger.mostraMensagem(
                            FaturaExames.this, 
                            "Não foi possível gravar alterações.\n" + 
                            e1.getMessage(), 
                            e1.getStackTrace());
                  }
                }
                // Runs whether the dialog was confirmed or cancelled. It checks this one
                // requisition again against the convênio's electronic-billing configuration, so
                // its problem markers match the current guides. A convênio with no configuration,
                // or a blank one, is skipped.
                buf.setLength(0);
                buf.append(" select con_faturaeletronica ");
                buf.append("   from convenios ");
                buf.append("  where fil_codigo = ").append(
                        Variaveis.filialPadrao);
                buf.append("    and con_codigo = ").append(
                        dados.getCodigoConvenio());

                Statement stCon = Conexao.getStatement();
                try {
                  ResultSet rs = Conexao.executeQuery(stCon, buf);

                  if (rs.next()) {
                    String xml = rs.getString("con_faturaeletronica");

                    if ((xml != null) && (!Funcoes.textoVazio(xml))) {
                      String protocolo = StringUtil.getValor(xml, "protocolo");
                      FaturamentoEletronico fat = 
                              FabricaFaturaEletronica.novoFaturamentoEletronico(
                              protocolo);
                      Registro reg = ((AbstractFaturamentoEletronico)fat)
                              .parseXMLConfiguracao(xml);

                      ArrayList<DadosFaturamento> lista = new ArrayList<>();
                      lista.add(dados);

                      ((AbstractFaturamentoEletronico)fat).verificaErrosFatura(
                              lista, reg);
                    }
                  }
                } catch (Exception ex) {
                  ErrorLogger.mostraMensagem(
                          Laboratorio.getInstancia(), 
                          "Não foi possível validar os dados para o faturamento eletrônico.\n" + 
                          ex.getMessage(), 
                          ex.getStackTrace());
                }
                finally
                {
                  Conexao.fecharStatement(stCon);
                }

                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    itemReplicarGuia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              TelaReplicarDadosGuia tela = new TelaReplicarDadosGuia(
                      Laboratorio.getInstancia(), null);

              tela.setVisible(true);
              SplashMensagem splash = null;
              try {
                if (tela.getOK()) {
                  splash = SplashMensagem
                          .getInstancia(FaturaExames.this);
                  // The splash is hidden in the finally block below, even when an error escapes.
                  splash.mostrar("Aguarde, os dados das guias estão sendo atualizados.");

                  boolean isSubstituirGuias = tela
                          .getSubstituirGuias();

                  StringBuilder buf = new StringBuilder();
                  buf.append(" update requisicao ");
                  // Replace mode writes the parameters as given, so a field left empty in the
                  // dialog is written as null.
                  if (isSubstituirGuias) {
                    buf.append("    set req_guiaprincipal = ? ");
                    buf.append("       ,req_guia = ? ");
                  } else {
                    // Keep mode: a blank or null column takes the parameter, and any other value
                    // stays. Example: '  ' trims to '', NULLIF turns that into null and COALESCE
                    // picks the new guide, while 'ABC' stays 'ABC'.
                    buf.append("    set req_guiaprincipal = COALESCE(NULLIF(TRIM(req_guiaprincipal), ''), ?) ");
                    buf.append("       ,req_guia = COALESCE(NULLIF(TRIM(req_guia), ''), ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");

                  PreparedStatement prstRequisicao = Conexao
                          .getPreparedStatement(buf.toString());

                  buf.setLength(0);

                  buf.append(" update examerequisicao ");
                  if (isSubstituirGuias) {
                    buf.append("    set exr_guia = ? ");
                    buf.append("       ,exr_validadeguia = ? ");
                    buf.append("       ,exr_dataguia = ? ");
                  } else {
                    // Keep mode for exams: the guide is filled only when blank or null, and the
                    // two dates only when null.
                    buf.append("    set exr_guia = COALESCE(NULLIF(TRIM(exr_guia), ''), ?) ");

                    buf.append("       ,exr_validadeguia = COALESCE(exr_validadeguia, ?) ");

                    buf.append("       ,exr_dataguia = COALESCE(exr_dataguia, ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and mco_codigo = ? ");

                  PreparedStatement prstExameNormal = Conexao
                          .getPreparedStatement(buf.toString());

                  buf.setLength(0);

                  buf.append(" update examerequisicaoguiaagrupada ");
                  if (isSubstituirGuias) {
                    buf.append("    set exg_guia = ? ");
                    buf.append("       ,exg_validadeguia = ? ");
                    buf.append("       ,exg_dataguia = ? ");
                  } else {
                    // Same keep rule as the plain exam update, applied to the grouped-exam table.
                    buf.append("    set exg_guia = COALESCE(NULLIF(TRIM(exg_guia), ''), ?) ");

                    buf.append("       ,exg_validadeguia = COALESCE(exg_validadeguia, ?) ");

                    buf.append("       ,exg_dataguia = COALESCE(exg_dataguia, ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and exa_codfilho = ? ");
                  buf.append("    and mco_codigo = ? ");
                  buf.append("    and mco_codfilho = ? ");

                  PreparedStatement prstExameAgrupado = Conexao
                          .getPreparedStatement(buf.toString());

                  LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                  for (int i = 0; i < linhas.getRowCount(); i++) {
                    if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento))
                    {
                      DadosFaturamento requisicao = (DadosFaturamento)linhas.getValueAt(i, 1);

                      // Only requisitions marked to bill are updated. The in-memory guides follow
                      // the same keep-or-replace rule as the SQL, and a null value from the dialog
                      // is never copied into memory.
                      if (requisicao.getFaturar()) {
                        if ((tela.getGuiaPrincipal() != null) && 
                                ((isSubstituirGuias) || (Funcoes
                                .textoVazio(requisicao
                                .getGuiaPrincipal())))) {
                          requisicao.setGuiaPrincipal(tela
                                  .getGuiaPrincipal());
                        }
                        if ((tela.getGuiaRequisicao() != null) && 
                                ((isSubstituirGuias) || (Funcoes
                                .textoVazio(requisicao.getGuia()))))
                        {
                          requisicao.setGuia(tela.getGuiaRequisicao());
                        }
                        try
                        {
                          prstRequisicao.setString(1, tela
                                  .getGuiaPrincipal());
                          prstRequisicao.setString(2, tela
                                  .getGuiaRequisicao());
                          prstRequisicao.setInt(3, requisicao
                                  .getCodigoFilial());
                          prstRequisicao
                                  .setInt(4, requisicao.getRequisicao());

                          prstRequisicao.executeUpdate();
                          // arquivaSQL runs after each requisition rather than once at the end. A
                          // failing requisition calls anulaSQL, is reported with filial and
                          // requisição, and the loop goes on with the next one.
                          Conexao.arquivaSQL();
                        } catch (SQLException sqle) {
                          try {
                            Conexao.anulaSQL();
                          } catch (SQLException e1) {
                          }
                          ErrorLogger
                                  .mostraMensagem(
                                  FaturaExames.this, 
                                  "Não foi possível atualizar a guia principal da requisição (Fil.: " + 
                                  requisicao
                                  .getCodigoFilial() + 
                                  ", Req.: " + 
                                  requisicao
                                  .getRequisicao() + 
                                  ").\n" + 
                                  sqle.getMessage(), 
                                  sqle.getStackTrace());
                        }

                        ArrayList<DadosExameFaturamento> listaExames = requisicao
                                .getExames();
                        // Exams are only touched when the dialog filled at least one of guia,
                        // validade or data. Inside, only exams marked to bill change.
                        if ((listaExames != null) && (
                                (tela.getGuiaExames() != null) || 
                                (tela.getValidadeGuia() != null) || 
                                (tela.getDataGuia() != null))) {
                          DadosExameFaturamento exame = null;
                          try {
                            for (int j = 0; j < listaExames.size(); j++) {
                              exame = 
                                      listaExames.get(j);
                              if (exame.getFaturar()) {
                                if ((tela.getGuiaExames() != null) && 
                                        ((isSubstituirGuias) || (Funcoes
                                        .textoVazio(exame
                                        .getCodigoGuia()))))
                                {
                                  exame.setCodigoGuia(tela
                                          .getGuiaExames());
                                }
                                if ((tela.getDataGuia() != null) && 
                                        ((isSubstituirGuias) || (exame
                                        .getDataGuia() == 
                                        null))) {
                                  exame.setDataGuia(tela
                                          .getDataGuia());
                                }
                                if ((tela.getValidadeGuia() != null) && 
                                        ((isSubstituirGuias) || (exame
                                        .getValidadeGuia() == 
                                        null))) {
                                  exame.setValidadeGuia(
                                          tela.getValidadeGuia());
                                }
                                // An exam whose code equals its parent's code is a plain exam
                                // stored in examerequisicao. Otherwise it is the child of a
                                // grouped exam, stored in examerequisicaoguiaagrupada and keyed by
                                // both parent and child codes and materials.
                                if (exame
                                        .getCodigoExame()
                                        .equalsIgnoreCase(exame
                                        .getExamePai()
                                        .getCodigo()))
                                {
                                  prstExameNormal.setString(1, 
                                          tela.getGuiaExames());
                                  prstExameNormal
                                          .setDate(
                                          2, 
                                          tela.getValidadeGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela.getValidadeGuia().getTime()));
                                  prstExameNormal
                                          .setDate(
                                          3, 
                                          tela.getDataGuia() == null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela.getDataGuia().getTime()));
                                  prstExameNormal.setInt(4, 
                                          requisicao.getCodigoFilial());
                                  prstExameNormal.setInt(5, 
                                          requisicao.getRequisicao());
                                  prstExameNormal.setString(6, 
                                          exame.getCodigoExame());
                                  prstExameNormal.setInt(7, 
                                          exame.getCodigoMaterial());

                                  prstExameNormal.executeUpdate();
                                } else {
                                  prstExameAgrupado
                                          .setString(
                                          1, 
                                          tela
                                          .getGuiaExames());
                                  prstExameAgrupado
                                          .setDate(
                                          2, 
                                          tela
                                          .getValidadeGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela
                                          .getValidadeGuia()
                                          .getTime()));
                                  prstExameAgrupado
                                          .setDate(
                                          3, 
                                          tela
                                          .getDataGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela
                                          .getDataGuia()
                                          .getTime()));
                                  prstExameAgrupado
                                          .setInt(
                                          4, 
                                          requisicao
                                          .getCodigoFilial());
                                  prstExameAgrupado
                                          .setInt(
                                          5, 
                                          requisicao
                                          .getRequisicao());
                                  prstExameAgrupado
                                          .setString(
                                          6, 
                                          exame
                                          .getExamePai()
                                          .getCodigo());
                                  prstExameAgrupado
                                          .setString(
                                          7, 
                                          exame
                                          .getCodigoExame());
                                  prstExameAgrupado
                                          .setInt(
                                          8, 
                                          exame
                                          .getExamePai()
                                          .getMaterial());
                                  prstExameAgrupado
                                          .setInt(
                                          9, 
                                          exame
                                          .getCodigoMaterial()
                                          .intValue());

                                  prstExameAgrupado
                                          .executeUpdate();
                                }
                              }
                            }
                            // The exams of one requisition share one arquivaSQL after the inner
                            // loop. On error, exame still holds the exam whose update failed, and
                            // the message names it by plain codes or by parent and child codes.
                            Conexao.arquivaSQL();
                          }
                          catch (SQLException sqle) {
                            try {
                              Conexao.anulaSQL();
                            } catch (SQLException e1) {
                            }
                            buf
                                    .setLength(0);
                            buf
                                    .append("Erro ao atualizar dados dos exames (");
                            buf
                                    .append("Fil.: ")
                                    .append(requisicao
                                    .getCodigoFilial());

                            buf
                                    .append(", Req.: ")
                                    .append(requisicao.getRequisicao());

                            if (exame
                                    .getCodigoExame()
                                    .equalsIgnoreCase(exame
                                    .getExamePai()
                                    .getCodigo())) {
                              buf
                                      .append(", Exa.: ")
                                      .append(exame
                                      .getCodigoExame());

                              buf
                                      .append(", Mat.: ")
                                      .append(exame
                                      .getCodigoMaterial());
                            }
                            else {
                              buf
                                      .append(", Exa. pai: ")
                                      .append(exame
                                      .getExamePai()
                                      .getCodigo());

                              buf
                                      .append(", Mat. pai: ")
                                      .append(exame
                                      .getExamePai()
                                      .getMaterial());

                              buf
                                      .append(", Exa. filho: ")
                                      .append(exame
                                      .getCodigoExame());

                              buf
                                      .append(", Mat. filho: ")
                                      .append(exame
                                      .getCodigoMaterial());
                            }

                            buf.append(").\n");

                            ErrorLogger.mostraMensagem(
                                    FaturaExames.this, 
                                    buf.toString() + 
                                    sqle
                                    .getMessage(), 
                                    sqle.getStackTrace());
                          }
                        }
                      }
                    }
                  }

                  // The table is repainted and the invoice marked unsaved even when some updates
                  // failed.
                  FuncoesGerais.repaintTabela(panelDireitoExames);
                  faturaSalva = false;
                }
              } finally {
                if (splash != null)
                  splash.apagar();
              }
            }
          });
  }
}
