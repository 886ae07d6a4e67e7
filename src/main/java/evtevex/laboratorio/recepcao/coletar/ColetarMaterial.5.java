package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

  public static final JTable tableExame = new JTable();
  protected final JTextArea txtInfo = new JTextArea();

  protected final JPanel panelPergunta = new JPanel(new FlowLayout());

  /**
   * Static model, so clearing or filling it in one instance changes the exam grid for all of them.
   */
  protected static final ModeloGridTable modeloExame
          = new ModeloGridTable(new String[]{
                    "Código",
                    "Mat.",
                    "Exame",});

  protected final JButton buttonColetarTodos = new JButton("Coletar todos");

  protected final JButton buttonSalvar = new JButton("Salvar");

  protected final JButton buttonCancelar = new JButton("Cancelar");

  protected final JButton buttonFechar = new JButton("Fechar");

  protected final JButton buttonNaoColetado = new JButton("Não coletado");

  protected final JLabel labelVSituacao = new JLabel();

  protected final JLabel labelVUsuario = new JLabel();

  protected final JLabel labelVDataHora = new JLabel();

  protected final TTextField txtCodRequisicao
          = new TTextField(8, 1);

  protected final TAvisoLabel labelVPaciente = new TAvisoLabel();

  protected final JLabel labelVIdade = new JLabel();

  protected final TAvisoLabel labelVSexo = new TAvisoLabel();

  protected final JLabel labelVUsuarioReq = new JLabel();

  protected final JLabel labelVConvenio = new JLabel();

  protected final JLabel labelVMedico = new JLabel();

  public JTextArea txtClinicos = new JTextArea();

  public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("", null, BorderFactory.createLineBorder(Color.RED));

  protected final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções ▼", 'p', this);

  protected JButton buttonPesquisaRequisicao = ComponenteFactory.novoJButton(null, true);

  public final JLabel labelFoto = new JLabel("");

  public int status = 1;

  /**
   * The string is parsed as a long, so the leading zero is dropped: "0200600101" gives 200600101.
   */
  protected long ACESSO_COLETAR = Long.parseLong("0200600101");

  protected long ACESSO_COLETAR_TODOS = Long.parseLong("0200600102");

  /**
   * Static and public, so every instance and outside readers share one value; changing it affects
   * the editable flag in every open form.
   */
  public static long ACESSO_DESMARCAR_COLETADO = Long.parseLong("0200600104");

  protected static long ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA = Long.parseLong("0200600122");

  protected String biometriaPaciente = null;

  protected Date dataHoraColetaNovosExames = null;

  /**
   * Static flag shared by all instances; while it is true, controlaCampos disables the lists and
   * the action buttons in every form.
   */
  public static boolean executandoRefresh = false;

  private DadosConvenios dadosConvenio = null;

  private String codigoDestino = "";

  public String situacao = "";

  protected void posicionaCodigo(String codigo) {
    if (!Funcoes.isNumeric(codigo)) {
      return;
    }
    codigo = pegaCodigoRequisicao(codigo);

    JList tabela = tableNormal;
    boolean found = false;
    // Both lists are always searched, urgent first and then normal, so a code present in both ends
    // up selected in each.
    if (!Funcoes.textoVazio(codigo)) {
      tabela = tableUrgente;
      DefaultListModel m = (DefaultListModel) tabela.getModel();
      for (int i = 0; i < m.getSize(); i++) {
        // The code must fit in an int here, because parseInt throws on longer values and this loop
        // is outside the try block.
        if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
          tabela.setSelectedIndex(i);
          tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
          found = true;
          break;
        }
      }

      tabela = tableNormal;
      m = (DefaultListModel) tabela.getModel();
      for (int i = 0; i < m.getSize(); i++) {
        if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
          tabela.setSelectedIndex(i);
          tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
          found = true;
          break;
        }
      }
    }
    // A code found in either list disables the code field and search button; a code not found
    // keeps them enabled for the database lookup below.
    controlaCampos(!found);

    if (!found) {
      Statement st = Conexao.getStatement();

      try {
        StringBuilder buf = new StringBuilder("");
        buf.append(" select a.req_codigo ");
        buf.append("       ,a.req_urgente ");
        buf.append("       ,c.pac_nome ");
        buf.append("       ,c.pac_nomesocial ");
        buf.append("       ,c.pac_obscoleta");
        buf.append("       ,a.req_idade ");
        buf.append("       ,a.req_anomes ");
        buf.append("       ,c.pac_sexo ");
        buf.append("       ,coalesce(c.pac_genero, 0) as pac_genero ");
        buf.append("       ,c.pac_foto ");
        buf.append("       ,c.pac_codigo ");
        buf.append("       ,d.med_nome ");
        buf.append("       ,e.con_fantasia ");
        buf.append("       ,a.con_codigo ");
        buf.append("       ,a.usr_codabertura ");
        buf.append("       ,a.req_obs ");
        buf.append("       ,a.req_integracaohospital ");
        buf.append("       ,c.pac_digital ");
        buf.append("       ,a.req_boxcoleta ");
        buf.append("       ,a.des_codigo ");
        buf.append("       ,f.sit_descricao ");
        buf.append("       ,a.est_codigo ");
        buf.append("       ,c.pac_datanasc ");
        buf.append("       ,a.req_data ");
        buf.append("       ,a.req_dclinicos ");
        buf.append("   from requisicao a ");
        buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        buf.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm)=upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
        buf.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
        buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and a.req_codigo = ").append(codigo);
        buf.append("    and not a.req_excluida ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (!rs.next()) {
          // With no row the method leaves here and shows no "not found" message; the finally block
          // still closes the statement.
          return;
        }

        if (!Funcoes.textoVazio(Variaveis.codigoEstacao) && Integer.parseInt(Variaveis.codigoEstacao) != rs.getInt("est_codigo")) {
          // When the dialog returns 1 the collection is abandoned. The entry already selected in
          // the lists is shown again, with the normal list checked first.
          if (Funcoes.mensagem(this, "A requisição pertence a outra estação, \ndeseja continuar a coleta?", 4) == 1) {
            if (tableNormal.getSelectedIndex() > -1) {
              atualizaDadosSelecaoNormal();
              return;
            } else if (tableUrgente.getSelectedIndex() > -1) {
              atualizaDadosSelecaoUrgente();
            }
            return;
          }
        }
        // found becomes true only after the station check passes, so an abandoned collection never
        // reaches the selection of the first exam below.
        found = true;

        DadosRequisicao d = null;
        // Every row returned rebuilds d and reloads its exams, so only the last row is kept and
        // shown. Several rows can come only from the left joins matching more than once.
        do {
          DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rs.getInt("con_codigo"));
          d = new DadosRequisicao(rs.getInt("req_codigo"),
                  rs.getString("pac_codigo"),
                  rs.getString("pac_nome"),
                  rs.getString("pac_nomesocial"),
                  rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")),
                  Tipos.tipoSexo(rs.getString("pac_sexo")),
                  rs.getString("pac_genero"),
                  rs.getString("usr_codabertura"),
                  conv,
                  rs.getString("med_nome"),
                  rs.getString("req_obs"),
                  rs.getString("req_integracaohospital"),
                  rs.getString("pac_foto"),
                  rs.getString("pac_digital"),
                  rs.getString("pac_obscoleta"),
                  this.getRequisicaoPossuiEtiquetaColetaImpressa(rs.getInt("req_codigo")),
                  new Date(),
                  rs.getString("sit_descricao"),
                  rs.getString("des_codigo"),
                  rs.getDate("pac_datanasc"),
                  rs.getDate("req_data"),
                  rs.getString("req_dclinicos"));

          d.setCodigoPaciente(rs.getString("pac_codigo"));
          Statement stExames = Conexao.getStatement();
          StringBuilder buf2 = new StringBuilder();
          buf2.append(" select a.exa_codigo ");
          buf2.append("       ,a.mco_codigo ");
          buf2.append("       ,a.exr_datamaterial ");
          buf2.append("       ,a.usr_codmaterial ");
          buf2.append("       ,b.mco_descricao ");
          buf2.append("       ,b.mco_solicitarmat ");
          buf2.append("       ,a.exr_matexterno ");
          buf2.append("       ,a.exr_resposta ");
          buf2.append("       ,a.exr_situacao ");
          buf2.append("       ,a.exr_urgente ");
          buf2.append("       ,c.emc_obrigabiometriapaciente as biometria ");
          buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa");
          buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial, case when a.exr_notificacao is null or a.exr_notificacao = '' then ex.exa_corponotificacao else a.exr_notificacao end as notificacao ");
          buf2.append("       ,a.exr_integracaohospital as integracaoHospital ");
          buf2.append("   from examerequisicao a ");
          buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
          buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
          buf2.append("   left join exames ex on a.fil_codigo = ex.fil_codigo and a.exa_codigo = ex.exa_codigo ");

          if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
          }
          buf2.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
          buf2.append("   and a.req_codigo = ").append(rs.getString("req_codigo"));
          buf2.append("   and not a.exr_excluido ");
          buf2.append(" order by a.mco_codigo ");

          // This extra sort key uses the exmsetor alias from the join added above, so both blocks
          // must test the same parameter; otherwise the query names an alias that does not exist.
          if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append("       ,exmsetor.set_codigo ");
          }

          buf2.append("         ,c.emc_pagina ");
          buf2.append("         ,c.emc_ordem ");
          buf2.append("         ,a.exa_codigo ");
          buf2.append("         ,a.mco_codigo ");

          ResultSet rsExames = null;
          try {
            rsExames = stExames.executeQuery(buf2.toString());
            while (rsExames.next()) {
              // An exam is skipped entirely when its material cannot be resolved, so it never
              // appears in the grid.
              DadosMaterial mat = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsExames.getInt("mco_codigo"));
              if (mat != null) {
                DadosExames exm = ExameUtil.getDadosExame(Variaveis.filialPadrao, rsExames.getString("exa_codigo"), mat);

                // adiciona o exame ao objeto
                String situacao = rsExames.getString("exr_situacao");
                // The condition reads as (situação not null and starting with "T") or no material
                // date, because && binds tighter than ||; a null situação with a material date
                // goes to the else branch.
                if (situacao != null && situacao.startsWith("T") || DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
                  // situação iniciada por "T" ou sem data de material: entra sem usuário e data de coleta
                  d.adicionaExame(new DadosExameRequisicao(
                          exm,
                          mat,
                          "",
                          null,
                          rsExames.getBoolean("exr_matexterno"),
                          DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                          rsExames.getString("exr_situacao"),
                          true,
                          rsExames.getBoolean("exr_urgente"),
                          rsExames.getBoolean("etiquetaImpressa"),
                          rsExames.getString("descricaoMaterial"),
                          rs.getInt("req_codigo"), rsExames.getString("notificacao"), rsExames.getString("integracaoHospital")));
                } else {
                  d.adicionaExame(new DadosExameRequisicao(
                          exm,
                          mat,
                          rsExames.getString("usr_codmaterial"),
                          rsExames.getTimestamp("exr_datamaterial"),
                          rsExames.getBoolean("exr_matexterno"),
                          DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                          DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao"),
                          Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO) ? true : !Funcoes.textoVazio(rsExames.getString("exr_situacao")),
                          rsExames.getBoolean("exr_urgente"),
                          rsExames.getBoolean("etiquetaImpressa"),
                          rsExames.getString("descricaoMaterial"),
                          rs.getInt("req_codigo"),
                          rsExames.getString("notificacao"), rsExames.getString("integracaoHospital")));
                }
              }
            }
          } finally {
            if (rsExames != null) {
              rsExames.close();
            }
          }
        } // fim while

        while (rs.next());
        if (d != null) {
          mostraDadosRequisicao(d);

          // A requisition loaded from the database always goes into the urgent list, marked as
          // added by F2, whatever its req_urgente value. It is then selected as the last element.
          d.setLisBoxParent(tableUrgente);
          d.setAdicionarPorF2(true);
          ((DefaultListModel) tableUrgente.getModel()).addElement(d);
          int pos = ((DefaultListModel) tableUrgente.getModel()).getSize() - 1;
          tableUrgente.setSelectedIndex(pos);
          tableUrgente.scrollRectToVisible(tableUrgente.getCellBounds(pos, pos));
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (567)");
      } finally {
        Conexao.fecharStatement(st);
      }
      if (!found) {
        Funcoes.mensagem(this, "Requisição não localizada", 1);
        txtCodRequisicao.selectAll();
        txtCodRequisicao.grabFocus();
      } else if (tableExame.getRowCount() > 0) {
        tableExame.setRowSelectionInterval(0, 0);
        tableExame.grabFocus();
      }
    }
  }

  /**
   * Only codes longer than the tube digit count are treated as label codes. If the descriptor
   * cannot read the code, it is returned unchanged.
   */
  protected String pegaCodigoRequisicao(String codigo) {
    if (codigo.length() > ParametrosGerais.getDigitosTuboRequisicao()) {
      DescritorCodigoEtiqueta d = DescritorCodigoEtiqueta.getDescritor(codigo);
      if (d != null) {
        codigo = d.getRequisicao();
      }
    }

    return codigo;
  }

  /**
   * Returns true only when the search dialog returns a row. That requisition is then written to
   * the field and positioned like a typed code.
   */
  protected boolean pesquisar() {
    Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, Acesso.getAcesso(Long.parseLong("0200500178")), Acesso.getAcesso(Long.parseLong("0200500179")),
            Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA));
    boolean retorno = resultado != null;
    if (retorno) {
      txtCodRequisicao.setText(resultado.get("req_codigo").toString());
      ScreenUtil.requisitarFoco(txtCodRequisicao);
      posicionaCodigo(txtCodRequisicao.getText());
    }
    return retorno;
  }

  /**
   * Access to the whole module. defineAcessos also uses it to decide whether Fechar is visible.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0200600100");
  }

  public static long getModuloAcessoNaoAlterarRecoleta() {
    return ColetarMaterial.ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA;
  }

  @Override
  public void defineAcessos() {
    buttonFechar.setVisible(Acesso.getAcesso(ColetarMaterial.getModuloAcesso()));
    buttonColetarTodos.setVisible(Acesso.getAcesso(ACESSO_COLETAR_TODOS));
    buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_COLETAR));
  }

  /**
   * Resets status to 1, which enables only Fechar among the status-driven buttons. It ends with
   * controlaCampos(false), so the requisition field and search button also end up disabled.
   */
  @Override
  public void limpaCampos() {
    modeloExame.clear();

    labelVUsuario.setText("");
    labelVDataHora.setText("");
    txtInfo.setText("");
    txtCodRequisicao.setText("");
    labelVPaciente.setText("");
    txtClinicos.setText("");
    labelVPaciente.setNomeSocial(null);
    labelVIdade.setText("");
    labelVIdade.setToolTipText("");
    labelVSexo.setText("");
    labelVSexo.setGenero("");
    labelVUsuarioReq.setText("");
    labelVConvenio.setText("");
    labelVMedico.setText("");
    labelMultiguia.setText("");
    status = 1;

    panelPergunta.setVisible(false);
    labelMultiguia.setVisible(false);

    labelVSituacao.setText("");
    labelVSituacao.setBackground(null);
    labelVSituacao.setForeground(null);

    labelFoto.setIcon(null);

    biometriaPaciente = null;

    dadosConvenio = null;
    codigoDestino = "";

    this.tableNormal.getSelectionModel().clearSelection();
    this.tableUrgente.getSelectionModel().clearSelection();
    this.dataHoraColetaNovosExames = null;

    posicionaComponentes();
    controlaCampos(false);
  }

  /**
   * Status 3 enables collecting, saving and cancelling. Fechar depends only on status 1 and
   * ignores executandoRefresh, while Não coletado needs a selected requisition.
   */
  protected void controlaCampos() {
    tableUrgente.setEnabled(!executandoRefresh);
    tableNormal.setEnabled(!executandoRefresh);
    buttonColetarTodos.setEnabled(status == 3 && !executandoRefresh);
    buttonSalvar.setEnabled(status == 3 && !executandoRefresh);
    buttonCancelar.setEnabled(status == 3 && !executandoRefresh);
    buttonFechar.setEnabled(status == 1);
    buttonNaoColetado.setEnabled(requisicaoSelecionada() > -1 && !executandoRefresh);
    buttonOpcoes.setEnabled(!executandoRefresh);

    controlaOpcoes();
    controlaBotaoBiometria();
  }

  /**
   * habilitaRequisicao toggles only the requisition code field and its search button; all other
   * controls follow status and executandoRefresh.
   */
  protected void controlaCampos(boolean habilitaRequisicao) {
    controlaCampos();
    buttonPesquisaRequisicao.setEnabled(habilitaRequisicao);
    txtCodRequisicao.setEnabled(habilitaRequisicao);
  }


}
