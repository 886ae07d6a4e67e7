/*
 * A deprecated tab panel that lists one equipment's interfaced exams whose situação is between 2
 * and 7. From here the user can mark exams validated (7) or not (2), edit results, delete exams,
 * and export either the selected exam or every validated one. The inherited exames list is filled
 * by reloadExames through setExames. popularExames turns it into table rows in the same order, so
 * a model row index is also an index into exames. Handlers must therefore convert the JTable's
 * view row to a model row before indexing the list, and back to a view row before calling
 * setValueAt. Database changes are followed by Conexao.arquivaSQL on success and Conexao.anulaSQL
 * plus a reload on failure.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

@Deprecated
public class AbaPronto extends AbaPadrao {

    /**
     * Nine column headers; popularExames fills linha[0..8] in this same order, and the IDX_
     * constants below point into it.
     */
    private static String[] colunas = {"Código", "Paciente", "Sexo", "Idade", "Mat.", "Exame", "Quanti", "Quali", "Situação"};
    /**
     * Column positions in colunas. For example, IDX_SITUACAO is 8, the last of the nine columns,
     * and it is also passed to setExames in reloadExames.
     */
    private static int IDX_CODIGO = 0;

    private static int IDX_NOME = 1;
    private static int IDX_SEXO = 2;
    private static int IDX_IDADE = 3;
    private static int IDX_MATERIAL = 4;
    private static int IDX_EXAME = 5;
    /**
     * IDX_RESQUANTI and IDX_RESQUALI are the cells that reloadLinha rewrites with
     * resultado_quantitativo and repeticao_quantitativo respectively.
     */
    private static int IDX_RESQUANTI = 6;
    private static int IDX_RESQUALI = 7;

    private static int IDX_SITUACAO = 8;

    /**
     * The north strip has three parts: the "Validados" group on the west, the "Linha Selecionada"
     * group in the center and the export progress panel on the east.
     */
    private JPanel panelNorth = new JPanel(new BorderLayout());
    private JPanel panelValidados = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelLinha = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * Receives the batch built by the "Exportar" button of the validated group; exportarValidados
     * hands it the exams and restarts it.
     */
    private PanelExportacao panelExportacao = new PanelExportacao(this);

    /**
     * Two buttons share the label "Exportar": this one exports every exam with situação 7, while
     * buttonExportar exports only the selected row.
     */
    private JButton buttonExportarValidados = new JButton("Exportar");
    private JButton buttonExportar = new JButton("Exportar");
    private JButton buttonExcluir = new JButton("Excluir");

    /** Creates a new instance of AbaPronto */
    public AbaPronto(LiberacaoExameMensagem liberacaoExameMensagem) {
        super(colunas, liberacaoExameMensagem);

        // One width per entry of colunas, in the same order; the name column gets 0.
        int[] size = {90, 0, 40, 65, 50, 50, 70, 70, 55};
        this.setTamanhoColunas(size);

        // The listeners only delegate, so the mouse and keyboard logic lives in the
        // package-visible methods below.
        this.tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tabelaMouseClicked(e);
            }
        });
        this.tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                tabelaKeyTyped(e);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                tabelaKeyPressed(e);
            }
        });

        this.add(panelNorth, BorderLayout.NORTH);
        this.panelNorth.add(panelValidados, BorderLayout.WEST);
        this.panelNorth.add(panelLinha, BorderLayout.CENTER);
        this.panelNorth.add(panelExportacao, BorderLayout.EAST);
        // getLayout returns the FlowLayout created in the field initializer; its gaps are cut to 1
        // pixel to keep the buttons tight inside the titled borders.
        FlowLayout fl = (FlowLayout) this.panelValidados.getLayout();
        fl.setVgap(1);
        fl.setHgap(1);
        this.panelValidados.setLayout(fl);
        fl = (FlowLayout) this.panelLinha.getLayout();
        fl.setVgap(1);
        fl.setHgap(1);
        this.panelLinha.setLayout(fl);

        this.panelValidados.setBorder(BorderFactory.createTitledBorder("Validados"));
        this.panelLinha.setBorder(BorderFactory.createTitledBorder("Linha Selecionada"));

        // One 1-pixel Insets object is shared as the margin of all three buttons.
        Insets i = new Insets(1, 1, 1, 1);
        this.buttonExportarValidados.setMargin(i);
        this.buttonExcluir.setMargin(i);
        this.buttonExportar.setMargin(i);

        this.panelValidados.add(this.buttonExportarValidados);
        this.panelLinha.add(this.buttonExcluir);
        this.panelLinha.add(this.buttonExportar);

        // The selected view row is converted to a model row, because exames is indexed in model
        // order while the table may be sorted.
        this.buttonExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = tabela.convertRowIndexToModel(tabela.getSelectedRow());
                if (row >= 0 && tabela.getRowCount() > 0) {
                    excluirExame(row);
                }
            }
        });

        // Single export requires its access code. Only an in-range row whose situação is 7 or 4
        // goes on to the yes/no prompt, where 0 means yes; the main window then gets a wait cursor
        // before liberarUm runs.
        this.buttonExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (Acesso.getAcesso(1001003003L)) {
                    int row = tabela.convertRowIndexToModel(tabela.getSelectedRow());
                    if (row < 0 || row >= tabela.getRowCount()) {
                        return;
                    }
                    ExameInterfaceado ei = exames.get(row);
                    // Integer.parseInt needs the stored situação to be numeric text, otherwise it
                    // throws NumberFormatException.
                    int sit = Integer.parseInt(ei.getIer_situacao());

                    if (row >= 0 && row < tabela.getRowCount() && (sit == 7 || sit == 4)) {
                        int resposta = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "Exportar exame único", "Exportar o exame selecionado?");
                        if (resposta == 0) {
                            Laboratorio.getInstancia().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            liberarUm(row);
                            reloadExames();
                        }
                    }
                } else {
                    novaMensagem("Você não possui acesso para liberar exames");
                }
            }
        });

        // Batch export stops at once when the list is null or empty. Otherwise it needs its own
        // access code, moves every situação "7" exam out of exames into examesProntos, and redraws
        // the table so that only the remaining exams show while the user answers the prompt.
        this.buttonExportarValidados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evento) {
                if (exames == null || exames.isEmpty()) {
                    return;
                }

                if (Acesso.getAcesso(1001003002L)) {
                    ArrayList<ExameInterfaceado> examesProntos = new ArrayList<ExameInterfaceado>();
                    int row = 0;
                    for (ExameInterfaceado e : exames) {
                        // Situação is compared as text with "7"; for example, entries with
                        // situações 2, 7, 4, 7 give a batch of two.
                        if (e.getIer_situacao().equalsIgnoreCase(Integer.toString(7))) {
                            examesProntos.add(e);
                        } else {
                            row++;
                        }
                    }

                    if (examesProntos.size() == 0) {
                        novaMensagem("Não há exames validados.");
                        return;
                    }

                    // Removal happens in a second loop because removing from exames while
                    // iterating it with for-each would throw ConcurrentModificationException.
                    for (ExameInterfaceado e : examesProntos) {
                        exames.remove(e);
                    }

                    // The table is rebuilt from the trimmed list so that row indexes match exames
                    // again.
                    limparExames();
                    popularExames();

                    int resposta = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "Exportar exames", "Exportar exames validados?");
                    // On yes the batch goes to the export panel; on no, reloadExames re-queries
                    // the database, which brings the withheld exams back into the list.
                    if (resposta == 0) {
                        AbaPronto.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        exportarValidados(examesProntos);
                        AbaPronto.this.setCursor(Cursor.getDefaultCursor());
                    } else {
                        reloadExames();
                    }
                } else {
                    novaMensagem("Você não possui permissão para exportar exames.");
                }

                // Runs on every path that reaches it, including when permission is denied: a wait
                // cursor on the main window, a garbage-collection request, then the default
                // cursor.
                Laboratorio.getInstancia().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                System.gc();
                Laboratorio.getInstancia().setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Only double-clicks act. rowAtPoint gives a view row, which is converted before exames is
     * read. A double-click on the situação column toggles validation, where Ctrl held means
     * unvalidate. A double-click elsewhere opens the editor only for situações 4 or 2.
     */
    void tabelaMouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            Point p = e.getPoint();
            int row = tabela.rowAtPoint(p);
            row = tabela.convertRowIndexToModel(row);
            ExameInterfaceado ei = this.exames.get(row);
            int sit = Integer.parseInt(ei.getIer_situacao());
            int column = tabela.columnAtPoint(p);
            if (column == IDX_SITUACAO) {
                // Situações 3 and 4 cannot be toggled, and each gets its own message; every other
                // value, including 7, may be set to 7 or 2.
                if (sit != 3 && sit != 4) {
                    setValidado(row, !e.isControlDown());
                } else {
                    novaMensagem((sit == 3 ? "Exames em repetição não podem ser validados." : "Exames com resultados de repetição devem ser editados antes de serem validados."));
                }
            } else {
                if (sit == 4 || sit == 2) {
                    editarResultado(row);
                } else {
                    // Any situação other than 2, 3 or 4 receives the "validated for export"
                    // message, not only 7.
                    String msg = (sit == 3 ? "O exame está aguardando resultados da repetição e não pode ser editado." : "O exame está validado para exportação e não pode ser editado. Desmarque-o e tente novamente.");
                    novaMensagem((msg));
                }
            }
        }
    }

    /**
     * Alt combinations are consumed. The key char is compared with VK_DELETE and VK_SPACE, which
     * works because those constants equal the DEL (0x7F) and space (0x20) characters. Delete
     * removes the selected exam, space opens the editor, and every other key just returns focus to
     * the table.
     */
    public void tabelaKeyTyped(KeyEvent e) {
        if (e.isAltDown()) {
            e.consume();
        } else if (e.getKeyChar() == KeyEvent.VK_DELETE) {
            int row = tabela.convertRowIndexToModel(tabela.getSelectedRow());
            if (row >= 0 && tabela.getRowCount() > 0) {
                excluirExame(row);
            }
        } else if (e.getKeyChar() == KeyEvent.VK_SPACE) {
            int row = tabela.convertRowIndexToModel(tabela.getSelectedRow());
            if (row >= 0 && tabela.getRowCount() > 0) {
                editarResultado(row);
            }
            tabela.grabFocus();
        } else {
            tabela.grabFocus();
        }
    }

    /**
     * F9 or F10 toggles validation of the selected row the same way the situação-column
     * double-click does, and Ctrl held sets it back to 2. Here the situação is compared as text,
     * so "3" and "4" are rejected with the same messages.
     */
    void tabelaKeyPressed(KeyEvent e) {
        int row = tabela.convertRowIndexToModel(tabela.getSelectedRow());
        if ((e.getKeyCode() == KeyEvent.VK_F10 || e.getKeyCode() == KeyEvent.VK_F9) && tabela.getRowCount() > 0 && row >= 0) {
            ExameInterfaceado ei = this.exames.get(row);
            String sit = ei.getIer_situacao();
            if (sit.equals("3") || sit.equals("4")) {
                String msg = (sit.equals("3") ? "Exames em repetição não podem ser validados." : "Exames com resultados de repetição devem ser editados antes de serem validados.");
                novaMensagem(msg);
            } else {
                this.setValidado(row, !e.isControlDown());
            }
        }
    }

    /* dois status possíveis, validados ou sem situação*/
    public void setValidado(int row, boolean validacao) {
        // The row is a model index. Validation is refused when validaSituacaoExame rejects the
        // exam's Evtevex state; otherwise the new situação is written with the current login.
        if (row >= 0 && row < tabela.getRowCount()) {

            try {
                ExameInterfaceado e = this.exames.get(row);

                // Verifica situação do Exame no Evtevex
                if (!validaSituacaoExame(e)) {
                    return;
                }

                Statement st = Conexao.getStatement();
                
                // For example, validacao true gives 7 and validacao false (Ctrl held) gives 2.
                int situacao = (validacao ? 7 : 2); //situacao = 7 exame a ser exportado
                String user_code = Variaveis.login;
                BDUtil.setExmSituacaoEAssinatura(st, e.getFil_codigo(), e.getInt_codigo(), e.getReq_codigo(), e.getExa_codigo(),
                        e.getMco_codigo(), e.getRec_codigo(), situacao, user_code);

                // When the exam is split into child exams, each child gets the same situação, so
                // parent and children stay consistent before arquivaSQL is called.
                if (BDUtil.isExameDesmembrado(e.getFil_codigo(), e.getInt_codigo(), e.getExa_codigo(), e.getMco_codigo())) {
                    BDUtil.setExmSituacaoTodosFilhos(st, e.getFil_codigo(), e.getInt_codigo(), e.getReq_codigo(), e.getExa_codigo(),
                            e.getMco_codigo(), e.getRec_codigo(), situacao);
                }

                Conexao.arquivaSQL();

                // setValueAt takes view coordinates, so the model row is converted here. The
                // unconverted row is then passed to reloadLinha, which re-reads the exam from the
                // database.
                tabela.setValueAt(String.valueOf(situacao), tabela.convertRowIndexToView(row), IDX_SITUACAO);
                this.stepSelection();
                st.close();
                this.reloadLinha(row);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());

                try {
                    Conexao.anulaSQL();
                    reloadExames();
                } catch (SQLException ex1) {
                    ErrorLogger.mostraMensagem(this, ex1.getMessage(), ex1.getStackTrace());
                }
                novaMensagem("Erro ao acessar BD enquanto alterando validação do exame. " + ex.getMessage());
            }
        }
    }

    public void editarResultado(int row) {

        // The current situação is read from the database, not from the list, so a change made
        // elsewhere is caught. Situações 3 and 5 open the editor without saving, and 7 or 8 block
        // editing with a warning.
        if (Acesso.getAcesso(1001003005L)) {
            try {
                // A delete can leave the table empty while a key or mouse event still carries the
                // old row.
                if (tabela.getRowCount() <= 0) {
                    return; // Caso tenha removido o exame passando a tabela vazia entao nao pode editar
                }

                ExameInterfaceado e = this.exames.get(row);

                String req_codigo = e.getReq_codigo();
                String pac_nome = e.getPac_nome();
                String pac_sexo = e.getPac_sexo();
                String exa_codigo = e.getExa_codigo();
                String mco_codigo = e.getMco_codigo();
                String rec_codigo = e.getRec_codigo();
                String int_codigo = e.getInt_codigo();
                String metCodigo = e.getMetCodigo();
                String fil_codigo = e.getFil_codigo();
                String usr_codigo = Variaveis.login;

                Statement st = Conexao.getStatement();

                int situacao = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

                boolean permiteSalvar = true;
                if (situacao == 3 || situacao == 5) {
                    permiteSalvar = false;
                }
                if (situacao == 7 || situacao == 8) {
                    String msg = "";
                    // Inside this branch situação is 7 or 8, so 7 gives the "already validated"
                    // message and 8 the "already exported" one.
                    if (situacao == 7 || situacao == 4) {
                        msg = "Exame já validado! Somente exames não validados podem ser editados.";
                    } else {
                        msg = "Exame já exportado! Somente exames não exportados podem ser editados.";
                    }
                    Funcoes.mensagem(this, msg, Funcoes.MENSAGEM_AVISO);
                    return;
                }
                // The dialog gets its own Statement from Conexao. Nothing more happens when
                // isMontada is false.
                EditarResultado dlg = new EditarResultado(Laboratorio.getInstancia(), st, fil_codigo, int_codigo, false, req_codigo, exa_codigo, mco_codigo, rec_codigo,
                        pac_nome, pac_sexo, usr_codigo, null, permiteSalvar, false, metCodigo, null);
                if (dlg.isMontada()) {
                    DialogUtil.centerAndShow(dlg, true, false);

                    // A plain save refreshes just this row and moves the selection on, while
                    // save-and-export reloads the whole list.
                    if (dlg.fechouSalvar()) {
                        reloadLinha(row);
                        stepSelection();
                    } else if (dlg.fechouSalvarEExportar()) {
                        reloadExames();
                    }

                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            }

        } else {
            novaMensagem("Você não possui permissão para editar resultados");
        }

    }

    public void excluirExame(int row) {
        // Deletion needs its access code and a yes answer to a prompt naming the patient. The
        // removal is logged under the tab name "Pronto" on the same Statement before
        // BDUtil.deletarExame runs, then arquivaSQL is called and the list is reloaded.
        if (Acesso.getAcesso(1001003001L)) {
            try {

                ExameInterfaceado e = this.exames.get(row);

                String req_codigo = e.getReq_codigo();
                String pac_nome = e.getPac_nome();
                String exa_codigo = e.getExa_codigo();
                String mco_codigo = e.getMco_codigo();
                String rec_codigo = e.getRec_codigo();
                String fil_codigo = e.getFil_codigo();
                String int_codigo = e.getInt_codigo();

                StringBuilder msg = new StringBuilder();
                msg.append("Tem certeza que deseja excluir o exame selecionado de ").append(pac_nome).append("?");

                int answer = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(), "", msg.toString());
                if (answer == 0) {
                    Statement st = Conexao.getStatement();

                    gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exa_codigo, "Pronto");

                    BDUtil.deletarExame(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);

                    Conexao.arquivaSQL();
                    st.close();

                    reloadExames();

                    novaMensagem("Exame excluídos com sucesso deste interfaceamento");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                } finally {
                    reloadExames();
                }

            }
            
            // Focus returns to the table after both a confirmed and a declined delete.
            tabela.grabFocus();
        } else {
            novaMensagem("Você não possui acesso para excluir exames");
        }
    }

    @Override
    public void popularExames() {
        // A null list adds no rows. Otherwise one row is added per exam in list order, so table
        // model row i describes exames.get(i).
        if (this.exames == null) {
            return;
        }

        for (ExameInterfaceado e : this.exames) {
            Object[] linha = new Object[AbaPronto.colunas.length];
            // The code column joins the filial and requisição codes, each passed through
            // Funcoes.preencheZero with its digit count from ParametrosGerais.
            String codigo = Funcoes.preencheZero(e.getFil_codigo(), ParametrosGerais.getDigitosTuboFilial());
            codigo = codigo + Funcoes.preencheZero(e.getReq_codigo(), ParametrosGerais.getDigitosTuboRequisicao());
            linha[0] = codigo;
            linha[1] = e.getPac_nome();
            linha[2] = e.getPac_sexo();
            linha[3] = e.getPac_idade();
            linha[4] = e.getMco_descricao();
            linha[5] = e.getExa_codigo();
            // When the exam carries XML values, they are parsed into a map. A missing key or the
            // literal text "null" shows as an empty cell, while exams without XML get null in both
            // result cells.
            if (!Funcoes.textoVazio(e.getIer_xmlvalores())) {

                @SuppressWarnings("unchecked")
                Map<String, Object> dados = StringUtil.getMapDeXML(e.getIer_xmlvalores());

                String text = (String) dados.get("resultado_quantitativo");
                String valor = (text != null && !text.equals("null") ? text : "");
                linha[6] = valor;

                // The "Quali" column is filled from repeticao_quantitativo, the same key that
                // reloadLinha uses for IDX_RESQUALI.
                text = (String) dados.get("repeticao_quantitativo");
                valor = (text != null && !text.equals("null") ? text : "");
                linha[7] = valor;
            } else {
                linha[6] = null;
                linha[7] = null;
            }
            linha[8] = e.getIer_situacao();

            this.addLinha(linha);
        }
    }

    /**
     * The query joins interfaceexamerequisicao to requisição, patient, collection material,
     * requisition exam and exam-interface data. Optional filters come from filiais, coletas and
     * destinos, and the equipment and situação range are always required.
     */
    @Override
    protected void reloadExames() {
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlwhere = new StringBuilder();

        sql.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
        sql.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
        sql.append("e.exr_dataentregaprev, a.ier_rackpos, (b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, a.int_codigo, f.emi_alternativo, a.ier_situacao, a.usr_codigo, a.ier_xmlvalores, f.met_codigo ");
        sql.append("from interfaceexamerequisicao a ");
        sql.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
        sql.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
        sql.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
        sql.append("left join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo ");
        sql.append(" and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
        sql.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
        sql.append(" where ");

        // Each filter is added only when its array is non-empty, and " and " goes only between
        // filters that are present. For example, filiais {1, 2} and coletas {"A"} give
        // "a.fil_codigo in (1, 2) and b.col_codigo in ('A')". Filial codes are written unquoted,
        // while coletas and destinos are quoted.
        if (filiais != null && filiais.length > 0) {
            sqlwhere.append(" a.fil_codigo ").append(" in (");
            for (int i = 0; i < filiais.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append(filiais[i]);
            }
            sqlwhere.append(")");
        }

        if (coletas != null && coletas.length > 0) {
            if (sqlwhere.length() > 0) {
                sqlwhere.append(" and ");
            }
            sqlwhere.append(" b.col_codigo ").append(" in (");
            for (int i = 0; i < coletas.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append("'").append(coletas[i]).append("'");
            }
            sqlwhere.append(")");
        }

        if (destinos != null && destinos.length > 0) {
            if (sqlwhere.length() > 0) {
                sqlwhere.append(" and ");
            }
            sqlwhere.append(" b.des_codigo ").append(" in (");
            for (int i = 0; i < destinos.length; i++) {
                if (i > 0) {
                    sqlwhere.append(", ");
                }
                sqlwhere.append("'").append(destinos[i]).append("'");
            }
            sqlwhere.append(")");
        }

        sql.append(sqlwhere.toString());

        // With no filters, " where " is followed directly by the equipment condition, so the
        // clause stays valid.
        if (sqlwhere.length() > 0) {
            sql.append(" and ");
        }
        sql.append(" a.int_codigo = ").append(equipamento);
        // Both ends of the range are inclusive, so situações 2 through 7 are listed and anything
        // above 7 drops out of this tab.
        sql.append(" and a.ier_situacao >= ").append(2);
        sql.append(" and a.ier_situacao <= ").append(7);
        sql.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo ");

        // The sort by filial, requisição, rec_codigo and exame fixes the order of exames and so of
        // the table rows.
        this.setExames(executeSql(st, sql.toString()), AbaPronto.IDX_SITUACAO);

        Conexao.fecharStatement(st);
    }

    /**
     * Refreshes one model row from the database through Exame. The situação is stored back into
     * the list entry, and the two result cells and the situação cell are rewritten at the
     * converted view row.
     */
    public void reloadLinha(int row) {
        if (row >= 0 && row < tabela.getRowCount()) {

            ExameInterfaceado e = this.exames.get(row);
            String req_codigo = e.getReq_codigo();
            String exa_codigo = e.getExa_codigo();
            String mco_codigo = e.getMco_codigo();
            String rec_codigo = e.getRec_codigo();
            String fil_codigo = e.getFil_codigo();
            String int_codigo = e.getInt_codigo();

            try {
                Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                int situacao = exame.getSituacaoExame();
                e.setIer_situacao("" + situacao);
                row = tabela.convertRowIndexToView(row);

                @SuppressWarnings("unchecked")
                Map<String, Object> dados = exame.getDados();

                StringUtil.getXMLDeMap(dados);
                // Missing keys or the text "null" become empty cells, the same rule popularExames
                // uses.
                String text = (String) dados.get("resultado_quantitativo");
                String valor = (text != null && !text.equals("null") ? text : "");
                tabela.setValueAt(valor, row, IDX_RESQUANTI);

                text = (String) dados.get("repeticao_quantitativo");
                valor = (text != null && !text.equals("null") ? text : "");
                tabela.setValueAt(valor, row, IDX_RESQUALI);

                tabela.setValueAt(String.valueOf(situacao), row, IDX_SITUACAO);
                tabela.revalidate();
                tabela.repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "reloadLinha");
                reloadExames();
            }
        }
    }

    /**
     * Exports one exam through Exportacao.exportarExame on two fresh statements. It uses the
     * usr_codigo stored on the exam, where setValidado uses the current login. arquivaSQL is
     * called before and after the export, then the list is reloaded and a success message is
     * shown.
     */
    private void liberarUm(int row) {
        try {
            ExameInterfaceado e = this.exames.get(row);

            String req_codigo = e.getReq_codigo();
            String exa_codigo = e.getExa_codigo();
            String mco_codigo = e.getMco_codigo();
            String rec_codigo = e.getRec_codigo();
            String int_codigo = e.getInt_codigo();
            String fil_codigo = e.getFil_codigo();
            String usr_codigo = e.getUsr_codigo();

            Conexao.arquivaSQL();
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            Exportacao.exportarExame(null, st, st2, fil_codigo, req_codigo, int_codigo, exa_codigo, mco_codigo, rec_codigo, usr_codigo, null, null);

            Conexao.fecharStatement(st, st2);
            Conexao.arquivaSQL();

            reloadExames();

            Funcoes.mensagem(this, "O exame  " + exa_codigo + " da requisição " + req_codigo + " exportado com sucesso", Funcoes.MENSAGEM_AVISO);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
    }

    /**
     * Both export buttons are disabled while the batch is handed to the export panel and
     * restarted. They are re-enabled after the try, whether it succeeded or failed, and the list
     * is reloaded last.
     */
    private void exportarValidados(ArrayList<ExameInterfaceado> examesProntos) {
        buttonExportarValidados.setEnabled(false);
        buttonExportar.setEnabled(false);

        try {
            panelExportacao.addExames(examesProntos);
            panelExportacao.restart();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                reloadExames();
            } catch (SQLException ex2) {
                ErrorLogger.mostraMensagem(this, ex2.getMessage(), ex2.getStackTrace());
            }
        }
        buttonExportar.setEnabled(true);
        buttonExportarValidados.setEnabled(true);

        reloadExames();
    }

    /**
     * Verifica a situação do exame no Evtevex.
     * Exames lançados, conferidos, impressos ou entregues não são aceitos.
     */
    private boolean validaSituacaoExame(ExameInterfaceado exame) throws SQLException {
        Registro rs = BDUtil.getDadosExameRequisicaoEvtevex(exame.getFil_codigo(), exame.getReq_codigo(), exame.getExa_codigo(), exame.getMco_codigo());
        if (rs != null) {
            String exr_situacao = rs.getString("exr_situacao");
            if (exr_situacao.equalsIgnoreCase("L")) {
                Funcoes.mensagem(this, "O Exame já encontra-se lançado", Funcoes.MENSAGEM_AVISO);
                return false;
            }
            if (exr_situacao.equalsIgnoreCase("C")) {
                Funcoes.mensagem(this, "O Exame já encontra-se conferido", Funcoes.MENSAGEM_AVISO);
                return false;
            }
            if (exr_situacao.equalsIgnoreCase("I")) {
                Funcoes.mensagem(this, "O Exame já encontra-se impresso", Funcoes.MENSAGEM_AVISO);
                return false;
            } else if (exr_situacao.equalsIgnoreCase("E")) {
                Funcoes.mensagem(this, "O Exame já encontra-se entregue", Funcoes.MENSAGEM_AVISO);
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected DefaultTableModel createModel() {
        // No cell is editable, so table values change only through setValueAt calls in this class.
        // The column class is taken from the value in row 0, and an empty table or a null first
        // cell falls back to Object.
        return new DefaultTableModel((Object[][]) null, colunas) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class getColumnClass(int column) {
                if (getRowCount() > 0 && column >= 0 && column < getColumnCount() && getValueAt(0, column) != null) {
                    return getValueAt(0, column).getClass();
                } else {
                    return Object.class;
                }
            }

            @Override
            public Object getValueAt(int row, int col) {
                return super.getValueAt(row, col);
            }
        };
    }
}
