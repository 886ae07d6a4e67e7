/*
 * Swing form for creating, editing and deleting origin records of the current branch held in
 * Variaveis.filialPadrao, built on FrmCadPadraoBean and backed by an OrigemService stored in the
 * inherited service field. Typing a code and leaving the field sanitizes it and loads any matching
 * stored record into the form. salvar validates first, and both salvar and excluir write through
 * gravaAutoCopiaSemCommit with the branch list from getCopiaFiliais, then call Conexao.arquivaSQL,
 * or Conexao.anulaSQL on failure. When a change would leave no origin flagged as default, the user
 * is asked to keep this one or pick another, and a picked one is written at once.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.OrigemBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.OrigemService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Origem extends FrmCadPadraoBean
{

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private TTextField textCodigo = new TTextField(3, TTextField.TEXTO);
    private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
    private JCheckBox checkPadrao = new JCheckBox("Padrão");
    /**
     * Code of the last successfully saved origin, returned by getRetornoParaPesquisa; stays empty
     * until a save succeeds.
     */
    private String retornoParaPesquisa = "";

    public Origem()
    {
        super();
        setName("Origem");
        setLabelFormulario("Cadastro de origem");
        setLabelDescricao("Cadastro de origens para identificar plano de contas ou centro de custo de lançamentos");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_origem.jpg"));
        Dimension d;
        textCodigo.setSize(d = new Dimension(60, 20));
        textCodigo.setName("textCodigo");
        textCodigo.setPreferredSize(d);
        textCodigo.setMinimumSize(d);
        textCodigo.setMaximumSize(d);
        textCodigo.setUpperCase(true);
        // On losing focus, a non-empty code is cleaned and then checked against stored records; an
        // empty code triggers nothing.
        textCodigo.addFocusListener(new FocusAdapter()
        {

            public void focusLost(FocusEvent e)
            {
                if (!Funcoes.textoVazio(textCodigo.getText()))
                {
                    // Accents are removed first, then verificaCodigoOrigem keeps only ASCII
                    // letters and digits, and the cleaned text replaces the typed text before
                    // verificaOrigem reads it.
                    textCodigo.setText(verificaCodigoOrigem(StringUtil.removerAcentos(textCodigo.getText())));
                    verificaOrigem();
                }
            }
        });
        textDescricao.setSize(d = new Dimension(300, 20));
        textDescricao.setName("textDescricao");
        textDescricao.setPreferredSize(d);
        textDescricao.setMinimumSize(d);
        textDescricao.setMaximumSize(d);

        {
            // Two-column grid: labels in column 0, inputs in column 1, and the Padrão box under
            // the description field.
            painelCentral.setLayout(new GridBagLayout());
            GridBagConstraints c;
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(1, 1, 1, 1);
            painelCentral.add(labelCodigo, c);
            c.gridx++;
            painelCentral.add(textCodigo, c);
            c.gridy++;
            c.gridx = 0;
            painelCentral.add(labelDescricao, c);
            c.gridx++;
            painelCentral.add(textDescricao, c);
            c.gridy++;
            c.gridx = 1;
            painelCentral.add(checkPadrao, c);
            checkPadrao.setName("checkPadrao");
            c.gridy++;
            c.gridx = 0;
            c.gridwidth = 2;
            c.weightx = 1.0D;
            c.weighty = 1.0D;
            c.fill = GridBagConstraints.BOTH;
            // This empty panel spans both columns and takes all extra weight, so spare space
            // collects below and the fields stay at the top left.
            painelCentral.add(new JPanel(), c);
        }

        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        // Must be set here because excluir, pesquisar, verificaOrigem and validaCampos cast this
        // field to OrigemService.
        service = new OrigemService();
        // Applies the enabled state for the status the form starts with.
        controlaCampos();
    }

    /**
     * Picks a record through pesquisar, which returns null when nothing is chosen or the search
     * fails; only a non-null pick defers the rest to the event queue.
     */
    public void excluir()
    {
        final OrigemBean beanDelete = (OrigemBean) pesquisar();
        if (beanDelete != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    preencherCampos(beanDelete);
                    // Only a yes goes ahead. Any other answer just clears the fields.
                    if (Funcoes.mensagem(Origem.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            // A false result leads into the default-origin prompt before anything
                            // is deleted.
                            if (!((OrigemService) service).verificaOutraOrigemPadrao(beanDelete))
                            {
                                // Option 0 cancels; any other result, including -1 from closing
                                // the dialog, goes on to choosing a replacement.
                                int resposta = JOptionPane.showOptionDialog(Origem.this, "Não há origem padrão.\nDeseja cancelar a exclusão ou escolher outra origem?", "Origem padrão", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]
                                    {
                                        "Cancelar exclusão", "Escolher outra origem"
                                    }, "Cancelar exclusão");
                                if (resposta == 0)
                                {
                                    limparCampos();
                                    return;
                                }
                                // The deleted record's code is passed as the last argument with
                                // false; a null return means nothing was picked and the deletion
                                // is abandoned.
                                AbstractThreadVO vo = ((OrigemService) service).pesquisaVO(getTopLevelAncestor(), new OrigemVO(), "Escolha a nova origem padrão", false, beanDelete.getCodigo());
                                OrigemBean bean = null;
                                if (vo == null)
                                {
                                    Funcoes.mensagem(Origem.this, "Nenhuma origem foi selecionada.\nA exclusão será cancelada.", Funcoes.MENSAGEM_AVISO);
                                    limparCampos();
                                    return;
                                }
                                try
                                {
                                    // The chosen record is flagged as default and written with
                                    // arquivaSQL before the delete below. If this fails, anulaSQL
                                    // is called and the error shown, but the catch does not
                                    // return, so the deletion still runs.
                                    bean = (OrigemBean) service.voToBean((OrigemVO) vo, OrigemBean.class);
                                    if (bean != null)
                                    {
                                        bean.setPadrao(true);
                                        service.update(bean, null, bean.getFilial().getCodigo().toString(), null);
                                        Conexao.arquivaSQL();
                                    }
                                } catch (Exception e)
                                {
                                    try
                                    {
                                        Conexao.anulaSQL();
                                    } catch (Exception e1)
                                    {
                                    }
                                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível configurar a origem padrão. - " + e.getMessage() + " - Origem:validaCampos:203", e.getStackTrace());
                                }
                            }

                            // The delete goes through the same auto-copy call as saving, with the
                            // branch list from getCopiaFiliais.
                            service.gravaAutoCopiaSemCommit(beanDelete, AbstractThreadService.DELETE, Variaveis.filialPadrao, getCopiaFiliais());
                            Conexao.arquivaSQL();
                        } catch (Exception e)
                        {
                            try
                            {
                                Conexao.anulaSQL();
                            } catch (SQLException e1)
                            {
                            }
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível excluir a origem.\n" + e.getMessage(), e.getStackTrace());
                        }
                    }
                    // Fields are cleared after a declined, completed or failed deletion alike; the
                    // early returns clear them themselves.
                    limparCampos();
                }
            });
        }
    }

    /**
     * Inputs are enabled only while the inherited status is 2 or 3; salvar sets 1 afterwards,
     * which disables them.
     */
    protected void controlaCampos()
    {
        textCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
        textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
        checkPadrao.setEnabled(getStatus() == 3 || getStatus() == 2);
    }

    /**
     * Builds a bean from the current field text for the current branch; Integer.parseInt throws if
     * Variaveis.filialPadrao is not a number. validaCampos also calls this just to ask the service
     * about other defaults.
     */
    protected AbstractThreadBean getBeanPreenchido()
    {
        OrigemBean bean = new OrigemBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setCodigo(textCodigo.getText());
        bean.setFilial(filial);
        bean.setDescricao(textDescricao.getText());
        bean.setPadrao(checkPadrao.isSelected());
        return bean;
    }

    protected String getCopiaFiliais()
    {
        return ParametrosGerais.getCopiaOrigemPlanoCusto();
    }

    protected void limparCampos()
    {
        textCodigo.setText("");
        textDescricao.setText("");
        checkPadrao.setSelected(false);
    }

    /**
     * Returns null both when the search yields no VO and after showing an error, so callers cannot
     * tell the two apart.
     */
    protected AbstractThreadBean pesquisar()
    {
        try
        {
            AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new OrigemVO(), "Pesquisando origens", false);
            if (vo == null)
            {
                return null;
            }
            return (OrigemBean) service.voToBean((OrigemVO) vo, OrigemBean.class);
        } catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Origem:152");
        }
        return null;
    }

    protected void preencherCampos(AbstractThreadBean bean)
    {
        OrigemBean origemBean = (OrigemBean) bean;
        textCodigo.setText(origemBean.getCodigo());
        textDescricao.setText(origemBean.getDescricao());
        // A null padrao counts as unchecked instead of failing on unboxing.
        checkPadrao.setSelected(origemBean.getPadrao() != null && origemBean.getPadrao());
        // The code field is locked once a record is loaded, so the key of a loaded record cannot
        // be retyped.
        textCodigo.setEnabled(false);
    }

    /**
     * Returns false only for an empty code or description, focusing that field; the default-origin
     * handling after it can change the Padrão box or write another record, but always ends in
     * true.
     */
    public boolean validaCampos()
    {
        if (Funcoes.textoVazio(textCodigo.getText()))
        {
            Funcoes.mensagem(this, "Campo código não preenchido", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textCodigo);
            return false;
        }
        if (Funcoes.textoVazio(textDescricao.getText()))
        {
            Funcoes.mensagem(this, "Campo descrição não preenchida", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDescricao);
            return false;
        }
        // Checked box while another default already exists: the user decides whether this one
        // takes over.
        if (checkPadrao.isSelected() && ((OrigemService) service).verificaOutraOrigemPadrao((OrigemBean) getBeanPreenchido()))
        {
            int resposta = Funcoes.mensagem(this, "Outra origem já está definida como padrão.\nDeseja que a origem corrente seja a nova origem padrão?", Funcoes.MENSAGEM_PERGUNTA, true);
            // Only NO_OPTION unchecks the box. Any other answer keeps this origin marked as the new
            // default.
            if (resposta == JOptionPane.NO_OPTION)
            {
                checkPadrao.setSelected(false);
            }
        } else if (!checkPadrao.isSelected() && !((OrigemService) service).verificaOutraOrigemPadrao((OrigemBean) getBeanPreenchido()))
        {
            // Unchecked box and no other default: option 0 (Manter) rechecks the box; any other
            // result, closing included, opens a search for a replacement.
            int resposta = JOptionPane.showOptionDialog(this, "Não há origem padrão.\nDeseja manter essa origem como padrão ou escolher outra origem?", "Origem padrão", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]
                {
                    "Manter", "Escolher outra origem"
                }, "Manter");
            if (resposta == 0)
            {
                checkPadrao.setSelected(true);
            } else
            {
                // Unlike excluir, this passes true with the trimmed current code. A picked origin
                // is flagged default and written with arquivaSQL right away, before the current
                // record is saved.
                AbstractThreadVO vo = ((OrigemService) service).pesquisaVO(this.getTopLevelAncestor(), new OrigemVO(), "Escolha a nova origem padrão", true, textCodigo.getText().trim());
                OrigemBean bean = null;
                if (vo != null)
                {
                    try
                    {
                        bean = (OrigemBean) service.voToBean((OrigemVO) vo, OrigemBean.class);
                        if (bean != null)
                        {
                            bean.setPadrao(true);
                            service.update(bean, null, bean.getFilial().getCodigo().toString(), null);
                            Conexao.arquivaSQL();
                        }
                    } catch (Exception e)
                    {
                        try
                        {
                            Conexao.anulaSQL();
                        } catch (Exception e1)
                        {
                        }
                        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível configurar a origem padrão. - " + e.getMessage() + " - Origem:validaCampos:203", e.getStackTrace());
                    }
                } else
                {
                    // With no pick, the current origin is rechecked so that it is saved as the
                    // default.
                    Funcoes.mensagem(this, "Nenhuma origem foi selecionada.\nA origem corrente será marcada como padrão novamente.", Funcoes.MENSAGEM_AVISO);
                    checkPadrao.setSelected(true);
                }
            }
        }
        return true;
    }

    public void defineAcessos()
    {
        setModuloAcesso(getModuloAcesso());
        // Permission codes are parsed from strings, so the leading zero is dropped: "0600300701"
        // becomes 600300701.
        setModuloInsere(Long.parseLong("0600300701"));
        setModuloEdita(Long.parseLong("0600300702"));
        setModuloApaga(Long.parseLong("0600300703"));
    }

    /**
     * Static so the access code can be read without building the form; the insert, edit and delete
     * codes in defineAcessos differ from it only in the last two digits, 01, 02 and 03.
     */
    public static long getModuloAcesso()
    {
        return Long.parseLong("0600300700");
    }

    public void editar()
    {
        super.editar();
        ScreenUtil.requisitarFoco(textDescricao);
    }

    public void novo()
    {
        super.novo();
        ScreenUtil.requisitarFoco(textCodigo);
    }

    /**
     * Looks up the typed code in the current branch; no match leaves the form untouched, while a
     * match loads the record, switches status to 3 and locks the code field.
     */
    private void verificaOrigem()
    {
        try
        {
            AbstractThreadBean origem = ((OrigemService) service).get(Variaveis.filialPadrao, textCodigo.getText());
            if (origem == null)
            {
                return;
            } else
            {
                preencherCampos(origem);
                setStatus(3);
                controlaCampos();
                ScreenUtil.requisitarFoco(textDescricao);
                textCodigo.setEnabled(false);
                return;
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Origem:227");
        }
    }

    /**
     * Keeps each character matching [a-zA-Z0-9] and drops the rest, so "AB-1 x" becomes "AB1x";
     * the result is empty when nothing matches.
     */
    private String verificaCodigoOrigem(String origem)
    {
        StringBuilder retorno = new StringBuilder();
        char[] cOrigem = origem.toCharArray();

        for (char c : cOrigem)
        {
            if (String.valueOf(c).matches("[a-zA-Z0-9]"))
            {
                retorno.append(c);
            } else
            {
                retorno.append("");
            }
        }
        return retorno.toString();
    }

    /**
     * Nothing is written unless validaCampos passes, and validation may already have written
     * another origin as default.
     */
    public void salvar()
    {
        if (validaCampos())
        {
            AbstractThreadBean bean = getBeanPreenchido();
            if (bean != null)
            {
                try
                {
                    // A fresh OrigemService is used here rather than the inherited service field.
                    OrigemService s = new OrigemService();
                    // The mode argument is 0 when status is 2 and 1 otherwise, so status 3 passes
                    // 1.
                    s.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
                    // The code is recorded before arquivaSQL, so if that call throws,
                    // retornoParaPesquisa already holds it even though the catch path runs.
                    retornoParaPesquisa = ((OrigemBean) bean).getCodigo();
                    Conexao.arquivaSQL();
                    // On success the form is cleared and returned to status 1, which disables the
                    // inputs; on failure the fields keep their text for another try.
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                } catch (Exception e)
                {
                    try
                    {
                        Conexao.anulaSQL();
                    } catch (SQLException e1)
                    {
                        e1.printStackTrace();
                    }
                    ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), "Não foi possível salvar a origem.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    public String getRetornoParaPesquisa()
    {
        return retornoParaPesquisa;
    }

    /**
     * Fixed field name paired with the code from getRetornoParaPesquisa.
     */
    public String getCampoRetornoParaPesquisa()
    {
        return "opc_codigo";
    }
}
