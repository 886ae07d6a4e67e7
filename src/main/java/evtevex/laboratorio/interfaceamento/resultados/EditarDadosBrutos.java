/*
 * Shows the saved raw-data (dados brutos) entries for one exam and material of a requisition as a
 * list of timestamps, displays the chosen entry in a read-only Digitacao tab, and lets the user
 * type and save a new entry. setRequisicao stores the four selection fields and fills modeloDatas
 * with HistoricoDadosBrutos items; selecting a row makes the list listener call buscaExames. The
 * Novo button calls novo, which opens an editable Digitacao with this dialog as its listener, so
 * its save button reaches acaoSalvar. acaoSalvar writes the entry through insereDadosBrutos for
 * the selected requisition and for each linked guide holding the same exam. setRequisicao must run
 * before Novo, Resultados or a save, because those read the stored selection fields.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditarDadosBrutos extends AbstractDialogoOKCancelar implements DigitacaoListener {

    /**
     * Set by setRequisicao only when all four arguments are non-empty. novo may later replace
     * requisicaoSelecionada with the code found by its query.
     */
    private String filialSelecionada;
    private String requisicaoSelecionada;
    private String exameSelecionado;
    private String materialSelecionado;
    /**
     * Holds tabbedExames; novo and buscaExames empty it and add the tabs back later through
     * invokeLater.
     */
    private JPanel panelExames = new JPanel(new BorderLayout());
    private JTabbedPane tabbedExames = new JTabbedPane();
    //-- Lista de datas
    private DefaultListModel modeloDatas = new DefaultListModel();
    private JList tabelaDatas = new JList(modeloDatas);
    private JPanel panelDatas = ComponenteFactory.novoJPanelBorderLayout("Datas", new JScrollPane(tabelaDatas));
    //-- Botoes
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            novo();
        }
    });
    /**
     * Opens the results dialog for the current branch and requisition.
     */
    private JButton buttonExames = ComponenteFactory.novoJButton("Resultados", 'd', new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            mostrarResultados();
        }
    });

    public EditarDadosBrutos(Dialog pai, String titulo) {
        super(pai, titulo);
        iniciar();
    }

    public EditarDadosBrutos(Frame pai, String titulo) {
        super(pai, titulo);
        iniciar();
    }

    /**
     * Any owner that is not a Frame is cast to Dialog, so an owner of another type throws
     * ClassCastException.
     */
    public static EditarDadosBrutos novaInstancia(Object owner) {
        if (owner instanceof Frame) {
            return new EditarDadosBrutos((Frame) owner, "Dados brutos");
        } else {
            return new EditarDadosBrutos((Dialog) owner, "Dados brutos");
        }
    }

    /**
     * The new dialog is created with this dialog as its parent, but it gets this dialog's own
     * owner through setRequisicao; nothing opens when novaInstancia returns null.
     */
    private void mostrarResultados() {
        DialogoResultadosRequisicoes diag = DialogoResultadosRequisicoes.novaInstancia(this);
        if (diag != null) {
            diag.setRequisicao(getOwner(), filialSelecionada, requisicaoSelecionada);
            diag.setVisible(true);
        }
    }

    /**
     * Hides the button and its parent panel, the right-aligned strip that iniciar adds below the
     * date list, so no empty strip is left.
     */
    public void setOcultarNovo() {
        buttonNovo.setVisible(false);
        buttonNovo.getParent().setVisible(false);
    }

    public void setOcultarResultados() {
        buttonExames.setVisible(false);
    }

    /**
     * Reads the one examerequisicao row for the current selection, with usr_codigo set to the
     * current login and an empty eda_dadosbrutos. It picks the layout with
     * ExameUtil.pegaLayoutIdade from patient age, year/month, convenio layout and method, then
     * replaces all tabs with a single editable Digitacao. If the query finds no row, the screen is
     * left as it was.
     */
    private void novo() {
        //-- Para adicionar a data do resultado, será necessário executar nova consulta e recarregar os exames da requisição
        StringBuilder buf = new StringBuilder("select a.req_codigo, a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, c.mco_abreviatura, a.exr_situacao, ");
        buf.append(StringUtil.textoDBEscape(Variaveis.login)).append(" as usr_codigo, '' as eda_dadosbrutos, e.req_idade, e.req_anomes, f.lay_codigo, a.met_codigo ");
        buf.append("from examerequisicao a ");
        // When guides are grouped, the join to requisicaorequisicao lets the selected code match
        // the exam through either linked requisition column.
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            buf.append(" left join requisicaorequisicao reqreq on reqreq.fil_codigo = a.fil_codigo and (reqreq.req_kodigo = a.req_codigo or reqreq.req_codigo = a.req_codigo) ");
        }
        buf.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
        buf.append(" left join requisicao e on a.fil_codigo =  e.fil_codigo and a.req_codigo = e.req_codigo ");
        buf.append(" left join convenios f on e.fil_codigo = f.fil_codigo and e.con_codigo = f.con_codigo ");
        buf.append("where ");
        // literalNumerico runs before the try block, so these lines need setRequisicao to have
        // stored numeric codes; with null or non-numeric values the exception leaves novo
        // uncaught.
        buf.append("  a.fil_codigo = ").append(literalNumerico(filialSelecionada));
        if (ParametrosGerais.isAgruparGuiasInterface()) {
            buf.append("  and ").append(literalNumerico(requisicaoSelecionada)).append("in (reqreq.req_codigo, reqreq.req_kodigo, a.req_codigo)");
        } else {
            buf.append(" and a.req_codigo = ").append(literalNumerico(requisicaoSelecionada));
        }
        buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exameSelecionado));
        buf.append(" and a.mco_codigo = ").append(literalNumerico(materialSelecionado));
        buf.append(" and a.exr_excluido = false ");
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            // Only the first row is used, even if the grouped join returns several.
            if (rs.next()) {
                tabbedExames.removeAll();
                // The requisition code from the row replaces the selected one, so a later save
                // goes to the requisition that really holds the exam when guides are grouped.
                requisicaoSelecionada = rs.getString("req_codigo");
                Registro reg = new Registro(rs);
                String layout = ExameUtil.pegaLayoutIdade(filialSelecionada, rs.getInt("req_idade"), rs.getString("req_anomes"), rs.getString("lay_codigo"), exameSelecionado, Integer.parseInt(materialSelecionado), rs.getInt("met_codigo"), "elm_dadosbrutos");
                Digitacao dig = new Digitacao();
                // Registering this dialog routes the form's save button to acaoSalvar.
                dig.addDigitacaoListener(this);
                dig.carregarCampos(layout);
                dig.exibirBotaoFechar(false);
                dig.exibirBotaoImprimir(false);
                dig.exibirBotaoSalvar(true);
                dig.exibirBotaoSalvarParcial(false);
                dig.exibirCheckBoxImprimir(false);
                dig.setCodigoExame(exameSelecionado);
                dig.setCodigoMaterialColeta(Integer.parseInt(materialSelecionado));
                dig.setSituacao(reg.getString("exr_situacao"));
                tabbedExames.add(dig, getTituloAba(reg));
                dig.setFocoPrimeiroCampo();
                // The panel is emptied now and tabbedExames is added back on a later event-queue
                // turn, so the new tab is laid out and repainted after the current event finishes.
                panelExames.removeAll();
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        panelExames.add(tabbedExames, BorderLayout.CENTER);
                        panelExames.revalidate();
                        panelExames.repaint();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including the Integer.parseInt calls on the material code, is shown
            // through ErrorLogger with this dialog as parent.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditarDadosBrutos: 106");
        }
    }

    /**
     * Builds the layout: the date list goes west at 205 pixels wide with Novo below it, the exam
     * tabs fill the centre, and Resultados goes to the left button area. Cancel is hidden and OK
     * is relabelled "Fechar", so the dialog has a single close button.
     */
    private void iniciar() {
        setSize(new Dimension(720, 550));
        setLocationRelativeTo(getParent());
        tabelaDatas.setCellRenderer(new RenderDadosBrutos());
        tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        getBotaoCancelar().setVisible(false);
        getBotaoOK().setText("Fechar");
        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout(new BorderLayout());
        panelDatas.setPreferredSize(new Dimension(205, 105));
        panelDatas.setMinimumSize(panelDatas.getPreferredSize());
        panelCentro.add(panelDatas, BorderLayout.WEST);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.add(buttonNovo);
        panelDatas.add(p, BorderLayout.SOUTH);
        getPanelBotoesEsquerda().add(buttonExames);
        panelCentro.add(panelExames, BorderLayout.CENTER);
        // Also fires on programmatic setSelectedIndex calls from setRequisicao and
        // insereDadosBrutos, so those load the entry too. After modeloDatas.clear() the index is
        // -1, which buscaExames ignores.
        tabelaDatas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                buscaExames(tabelaDatas.getSelectedIndex());
            }
        });
    }

    /**
     * Reloads one stored entry by its branch, requisition, exam, material and eda_codigo, and
     * shows each row as a read-only Digitacao with its save button hidden. The stored text is
     * passed to carregarCampos, where novo passes a layout. The bounds check turns index -1 and
     * stale indexes into no-ops.
     */
    private void buscaExames(int linha) {
        if (linha >= 0 && modeloDatas.getSize() > linha) {
            Statement st = Conexao.getStatement();
            try {
                HistoricoDadosBrutos h = (HistoricoDadosBrutos) modeloDatas.getElementAt(linha);
                StringBuilder buf = new StringBuilder("select a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, c.mco_abreviatura, a.exr_situacao, e.usr_codigo, e.eda_dadosbrutos ");
                buf.append("from examerequisicaodadosbrutos e ");
                buf.append(" left join examerequisicao a on e.fil_codigo = a.fil_codigo and e.req_codigo = a.req_codigo and e.exa_codigo = a.exa_codigo and e.mco_codigo = a.mco_codigo ");
                buf.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
                buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
                buf.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
                buf.append("where ");
                buf.append("  e.fil_codigo = ").append(literalNumerico(h.getFilial()));
                buf.append(" and e.req_codigo = ").append(literalNumerico(h.getRequisicao()));
                buf.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(h.getExame()));
                buf.append(" and e.mco_codigo = ").append(literalNumerico(h.getMaterial()));
                buf.append(" and e.eda_codigo = ").append(literalNumerico(h.getCodigo()));
                // Because this filters on the left-joined examerequisicao row, entries whose exam
                // row is deleted, or that have no matching row (null compares as unknown), return
                // nothing.
                buf.append(" and a.exr_excluido = false ");
                ResultSet rs = Conexao.executeQuery(st, buf);
                // The tabs are cleared before reading, so a query with no rows leaves an empty tab
                // pane.
                tabbedExames.removeAll();
                while (rs.next()) {
                    Registro reg = new Registro(rs);
                    Digitacao dig = new Digitacao();
                    dig.carregarCampos(reg.getString("eda_dadosbrutos"));
                    dig.exibirBotaoFechar(false);
                    dig.exibirBotaoImprimir(false);
                    dig.exibirBotaoSalvar(false);
                    dig.exibirBotaoSalvarParcial(false);
                    dig.exibirCheckBoxImprimir(false);
                    dig.setCodigoExame(reg.getString("exa_codigo"));
                    dig.setCodigoMaterialColeta(reg.getInt("mco_codigo"));
                    dig.setSituacao(reg.getString("exr_situacao"));
                    tabbedExames.add(dig, getTituloAba(reg));
                }
                panelExames.removeAll();
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        panelExames.add(tabbedExames, BorderLayout.CENTER);
                        panelExames.revalidate();
                        panelExames.repaint();
                    }
                });
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditarDadosBrutos: 155");
            } finally {
                // The statement is closed whether or not the query or form building failed.
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Always clears the list first; if any argument is empty, the list stays empty and the earlier
     * selection fields are kept. Otherwise it finds the distinct requisition codes that hold this
     * exam and material (any linked one when guides are grouped). It then loads the history of the
     * first code only, skipping entries with empty text. It ends by selecting the first entry, if
     * there is one.
     */
    public void setRequisicao(String filial, String requisicao, String exame, String material) {
        modeloDatas.clear();
        if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(requisicao) && !Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material)) {
            filialSelecionada = filial;
            requisicaoSelecionada = requisicao;
            exameSelecionado = exame;
            materialSelecionado = material;
            ArrayList<String> listaRequisicoes = new ArrayList<String>();
            //Primeiro pega todas as requisições que têm o exame que queremos
            StringBuilder sql = new StringBuilder("select a.req_codigo ");
            sql.append("from examerequisicao a ");
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                sql.append(" left join requisicaorequisicao reqreq on reqreq.fil_codigo = a.fil_codigo and (reqreq.req_kodigo = a.req_codigo or reqreq.req_codigo = a.req_codigo) ");
            }
            sql.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            sql.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
            sql.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
            sql.append(" left join requisicao e on a.fil_codigo =  e.fil_codigo and a.req_codigo = e.req_codigo ");
            sql.append(" left join convenios f on e.fil_codigo = f.fil_codigo and e.con_codigo = f.con_codigo ");
            sql.append("where a.fil_codigo = ").append(literalNumerico(filialSelecionada));
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                sql.append("  and ").append(literalNumerico(requisicaoSelecionada)).append("in (reqreq.req_codigo, reqreq.req_kodigo, a.req_codigo)");
            } else {
                sql.append("  and a.req_codigo = ").append(literalNumerico(requisicaoSelecionada));
            }
            sql.append("  and a.exa_codigo = ").append(StringUtil.textoDBEscape(exameSelecionado));
            sql.append("  and a.mco_codigo = ").append(literalNumerico(materialSelecionado));
            sql.append("  and a.exr_excluido = false ");
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, sql);
                while (rs.next()) {
                    // The grouped join can repeat a requisition code, so repeats are skipped to
                    // keep each code once.
                    if (listaRequisicoes.contains(rs.getString("req_codigo"))) {
                        continue;
                    }
                    listaRequisicoes.add(rs.getString("req_codigo"));
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
            if (!listaRequisicoes.isEmpty()) {
                StringBuilder buf = new StringBuilder();
                buf.append("select req_codigo, eda_dadosbrutos, eda_datahora, usr_codigo, eda_codigo from examerequisicaodadosbrutos ");
                buf.append(" where fil_codigo = ").append(literalNumerico(filial));
                //Usa apenas a primeira requisição encontrada
                buf.append("   and req_codigo in (").append(literalNumerico(listaRequisicoes.get(0))).append(") ");
                buf.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
                buf.append("   and mco_codigo = ").append(literalNumerico(material));
                // Ascending order puts the oldest entry at index 0, which is the one selected
                // below.
                buf.append(" order by eda_datahora ");
                st = Conexao.getStatement();
                try {
                    ResultSet rs = Conexao.executeQuery(st, buf);
                    while (rs.next()) {
                        // Entries with blank text are left out, so they never appear in the date
                        // list.
                        if (Funcoes.textoVazio(rs.getString("eda_dadosbrutos"))) {
                            continue;
                        }
                        modeloDatas.addElement(new HistoricoDadosBrutos(rs.getString("usr_codigo"), rs.getTimestamp("eda_datahora"), filial,
                                rs.getString("req_codigo"), exame, material, rs.getString("eda_codigo")));
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditarDadosBrutos: 190");
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
        }
        // Selecting index 0 fires the list listener, which shows the oldest entry through
        // buscaExames.
        if (modeloDatas.getSize() > 0) {
            tabelaDatas.setSelectedIndex(0);
        }
    }

    /**
     * Trims and parses the value as a long, then prints it back, so only plain integers reach the
     * SQL text; for example " 0042 " becomes "42". A null value throws NullPointerException, and
     * non-numeric or out-of-range text throws NumberFormatException.
     */
    private static String literalNumerico(String valor) {
        return String.valueOf(Long.parseLong(valor.trim()));
    }

    /**
     * Builds a small HTML tab label on three lines: the exam code with the material abbreviation
     * in red, the material description cut to 14 characters, and the situation text from
     * Tipos.tipoSituacaoExame also cut to 14. For example, "Hemograma Completo" (18 characters)
     * becomes "Hemograma Comp". A null registro gives an empty title.
     */
    private String getTituloAba(Registro reg) {
        String tmp;
        StringBuilder str = new StringBuilder();
        if (reg != null) {
            str.append("<html><font size=2>");
            str.append(reg.getValor("exa_codigo"));
            str.append(" (<font color=#FF0000>");
            str.append(reg.getValor("mco_abreviatura"));
            str.append("</font>)<br>");
            // exr_descricaomaterial is used when it is non-blank; otherwise mco_descricao is used.
            tmp = ((reg.getString("exr_descricaomaterial").trim().length() == 0) ? reg.getString("mco_descricao") : reg.getString("exr_descricaomaterial"));
            str.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);
            str.append("<br>");
            tmp = Tipos.tipoSituacaoExame(reg.getString("exr_situacao"));
            str.append(tmp.length() > 14 ? tmp.substring(0, 14) : tmp);
            str.append("</font></html>");
        }
        return str.toString();
    }

    /**
     * The close, print, remove and partial-save events from Digitacao do nothing in this dialog.
     */
    @Override
    public void acaoFechar(DigitacaoEvento e) {
    }

    @Override
    public void acaoImprimir(DigitacaoEvento e) {
    }

    @Override
    public void acaoRemover(DigitacaoEvento e) {
    }

    /**
     * Acts only when the selected tab is a Digitacao. If validation fails, the error is shown,
     * focus goes back to the first field and nothing is stored. Otherwise the result is saved as a
     * parent entry, then once more for each matching exam row in every linked guide.
     */
    @Override
    public void acaoSalvar(DigitacaoEvento e) {
        if (tabbedExames.getSelectedComponent() instanceof Digitacao) {
            Digitacao digi = (Digitacao) tabbedExames.getSelectedComponent();
            if (!digi.verificarCondicao()) {
                Funcoes.showAlertaOK(this, digi.getMensagemErro());
                digi.setFocoPrimeiroCampo();
                return;
            }
            String resultado = digi.getResultado();
            insereDadosBrutos(resultado, requisicaoSelecionada, true);
            // Stays null when verificaMultiGuias throws; the error is only printed and the parent
            // save is kept.
            Integer[] guias = null;
            try {
                guias = RecepcaoUtil.verificaMultiGuias(filialSelecionada, requisicaoSelecionada);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            if ((guias != null) && (guias.length > 0)) {
                ResultSet rsExames;
                for (Integer codigoRequisicao : guias) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("select e.exa_codigo from requisicao r ");
                    buf.append(" join examerequisicao e ");
                    buf.append(" on r.fil_Codigo = e.fil_Codigo ");
                    buf.append(" and r.req_codigo = e.req_Codigo  ");
                    buf.append(" where r.req_codigo = ? ");
                    PreparedStatement stmt = Conexao.getPreparedStatement(buf.toString());
                    try {
                        stmt.setInt(1, codigoRequisicao);
                        rsExames = Conexao.executeQuery(stmt);
                        while (rsExames.next()) {
                            String exame = rsExames.getString("exa_codigo");
                            // The match is on exam code only; each matching row causes one more
                            // insert of the same result text, with isPai false so the list does
                            // not change.
                            if (exameSelecionado.equals(exame)) {
                                insereDadosBrutos(resultado, Integer.toString(codigoRequisicao), false);
                            }
                        }
                    } catch (NumberFormatException e2) {
                        e2.printStackTrace();
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Takes the next eda_codigo from the sequence before the insert, so the new id is known for
     * the list entry. It stores the server time as yyyy/MM/dd HH:mm:ss and the current login, runs
     * the insert for the branch and then calls arquivaSQL. On any exception it calls anulaSQL,
     * ignoring that call's own failure, and shows the error.
     */
    private void insereDadosBrutos(String resultado, String codigoRequisicao, boolean isPai) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("insert into examerequisicaodadosbrutos(fil_codigo, req_codigo, exa_codigo, mco_codigo, eda_datahora, usr_codigo, eda_dadosbrutos, eda_codigo) values (");
        buf.append(literalNumerico(filialSelecionada)).append(", ");
        buf.append(literalNumerico(codigoRequisicao)).append(", ");
        buf.append(StringUtil.textoDBEscape(exameSelecionado)).append(", ");
        buf.append(literalNumerico(materialSelecionado)).append(", ");
        buf.append(" '").append(Funcoes.formataData("yyyy/MM/dd HH:mm:ss", Funcoes.getDataHoraServidor())).append("', ");
        buf.append(StringUtil.textoDBEscape(Variaveis.login)).append(", ");
        buf.append(StringUtil.textoDBEscape(resultado)).append(", ");
        // Stays -1 if the sequence query returns no row, and that value is then used in the
        // insert.
        int codigo = -1;
        try {
        	ResultSet rs = Conexao.executeQuery(st, "select nextval('examerequisicaodadosbrutos_eda_codigo_seq')");
            if (rs.next()) {
                codigo = rs.getInt(1);
            }
        	
            buf.append(codigo).append(")");

            Conexao.execute(filialSelecionada, st, buf.toString());
            Conexao.arquivaSQL();            
            // For the parent save, the new item is appended and selected; the selection listener
            // then runs buscaExames, which swaps the editable tab for a read-only view of the
            // saved entry.
            if (isPai) {
	            HistoricoDadosBrutos b = new HistoricoDadosBrutos(Variaveis.login, Funcoes.getDataHoraServidor(), filialSelecionada, requisicaoSelecionada, exameSelecionado, materialSelecionado, String.valueOf(codigo));
	            modeloDatas.addElement(b);
	            // The last index is where the new item was appended; scrolling makes sure it is
	            // visible in the date list.
	            int pos = modeloDatas.getSize() - 1;
	            tabelaDatas.setSelectedIndex(pos);
	            tabelaDatas.scrollRectToVisible(tabelaDatas.getCellBounds(pos, pos));
            }
        } catch (Exception e2) {
        	try {
        		Conexao.anulaSQL();
        	} catch (Exception e) {}
            ErrorLogger.mostraMensagem(this, e2.getMessage(), e2.getStackTrace(), "EditarDadosBrutos: 328");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Override
    public void acaoSalvarParcial(DigitacaoEvento e) {
    }
}
