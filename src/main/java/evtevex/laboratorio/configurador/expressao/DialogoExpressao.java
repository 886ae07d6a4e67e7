/*
 * A modal Swing dialog where the user builds an expression, or a condition when tipo is nonzero,
 * in a styled text pane. Buttons insert operators, names picked from list dialogs, snippets built
 * by function dialogs, and quoted hex colours at the caret, and EstiloDocumento re-highlights the
 * text after each change. On Ok the text is tokenized by a syntactic analyzer and then checked
 * against the page and the components being edited; the first error found is shown and
 * highlighted, and the dialog stays open. Callers should set pagina, componentes and the field
 * lists before showing the dialog, then read getExpressao after it closes.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Forma;
import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.util.DialogoCor;
import evtevex.util.DialogoLista;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as the ActionListener for the operator, field, Ok and Cancel buttons. When its parent
 * frame is a Laboratorio it also registers itself there as a DisposeListener.
 */
public class DialogoExpressao
extends JDialog
implements
ActionListener,
DisposeListener
{
    /**
     * Edited text; its styled document is replaced by doc in iniciar, so all insertions and
     * highlighting go through doc.
     */
    JTextPane textExp = new JTextPane();
    JPanel panelBarra = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    JPanel panelCentro = new JPanel(new GridBagLayout());
    JPanel panelCampo = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelOpLogico = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelOpMatematico = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelOpRelacional = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelFuncao = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelFuncao2 = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelCor = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    /**
     * One shared 40x25 size used for the short operator buttons and for the message label.
     */
    Dimension dimTemp = new Dimension(40,25);
    /**
     * Buttons created with this as the listener argument are dispatched by the identity checks in
     * actionPerformed.
     */
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    JButton buttonOk = ComponenteFactory.novoJButton("Ok", 'O', this, null, null);
    JButton buttonE = ComponenteFactory.novoJButton("E", (char) 0, this, null, dimTemp);
    JButton buttonOu = ComponenteFactory.novoJButton("Ou", (char) 0, this, null, dimTemp);
    JButton buttonMenos = ComponenteFactory.novoJButton("-", (char) 0, this, null, dimTemp);
    JButton buttonMais = ComponenteFactory.novoJButton("+", (char) 0, this, null, dimTemp);
    JButton buttonExp = ComponenteFactory.novoJButton("^", (char) 0, this, null, dimTemp);
    JButton buttonMulti = ComponenteFactory.novoJButton("*", (char) 0, this, null, dimTemp);
    JButton buttonDiv = ComponenteFactory.novoJButton("/", (char) 0, this, null, dimTemp);
    JButton buttonIgual = ComponenteFactory.novoJButton("=", (char) 0, this, null, dimTemp);
    JButton buttonDiferente = ComponenteFactory.novoJButton("<>", (char) 0, this, null, dimTemp);
    JButton buttonMaior = ComponenteFactory.novoJButton(">", (char) 0, this, null, dimTemp);
    JButton buttonMenor = ComponenteFactory.novoJButton("<", (char) 0, this, null, dimTemp);
    JButton buttonMaiorIgual = ComponenteFactory.novoJButton(">=", (char) 0, this, null, dimTemp);
    JButton buttonMenorIgual = ComponenteFactory.novoJButton("<=", (char) 0, this, null, dimTemp);
    JButton buttonVariaveis = ComponenteFactory.novoJButton("Variáveis", (char) 0, this, null, null);
    JButton buttonExame = ComponenteFactory.novoJButton("Exame", (char) 0, this, null, null);
    JButton buttonBanco = ComponenteFactory.novoJButton("Banco", (char) 0, this, null, null);
    JButton buttonConfiguracaoCor = ComponenteFactory.novoJButton("Configuração de Cor", (char) 0, this, null, null);
    /**
     * Handles every function button. It looks up the clicked button in funcoes to get a type code
     * and asks DialogoFuncaoFactory for a matching dialog; an unmapped button or a null dialog
     * does nothing. Variable names are chosen by the same three-way rule as the Variáveis button.
     * de.ok() is read right after setVisible, and only a confirmed dialog inserts its result at
     * the caret.
     */
    private ActionListener acaoFuncao =
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Integer tipo = funcoes.get(e.getSource());
                if (tipo != null)
                {
                    DialogoFuncao de =
                        DialogoFuncaoFactory.criarDialogoFuncao(
                            tipo.intValue(),
                            DialogoExpressao.this);
                    if (de != null)
                    {
                        // Page configuration type 0 with its own variable list uses that list.
                        // Type 0 without a list falls back to the two fixed names. Any other case,
                        // including no page, uses the print variables.
                        if (pagina != null &&
                            pagina.getTipoConfiguracao() == 0 &&
                            pagina.getListaVariaveis() != null)
                        {
                            de.setVariaveis(pagina.getListaVariaveis());
                        }
                        else if (pagina != null && pagina.getTipoConfiguracao() == 0)
                        {
                            de.setVariaveis(
                                new String[] {"dataAtual", "versaoLayout"});
                        }
                        else
                        {
                            de.setVariaveis(Impressao.Variaveis.getVariaveis());
                        }
                        // The function dialog gets the same bank and exam fields as the Banco and
                        // Exame buttons, so any setter called before the click is reflected here.
                        de.setCamposBanco(camposBanco);
                        de.setCamposExame(camposExame);
                        de.setVisible(true);
                        if (de.ok())
                        {
                            insereTexto(de.getExpressao());
                        }
                    }
                }
            }
        };
    /**
     * These buttons use acaoFuncao instead of this, so each one needs an entry in funcoes or
     * clicking it has no effect.
     */
    JButton buttonSe = ComponenteFactory.novoJButton("Se", (char) 0, acaoFuncao, null, dimTemp);
    JButton buttonCopia = ComponenteFactory.novoJButton("Copia", (char) 0, acaoFuncao, null, null);
    JButton buttonVazio = ComponenteFactory.novoJButton("Vazio", (char) 0, acaoFuncao, null, null);
    JButton buttonZero = ComponenteFactory.novoJButton("Zero", (char) 0, acaoFuncao, null, null);
    JButton buttonData = ComponenteFactory.novoJButton("Data", (char) 0, acaoFuncao, null, null);
    JButton buttonExtenso = ComponenteFactory.novoJButton("Extenso", (char) 0, acaoFuncao, null, null);
    JButton buttonSomaData = ComponenteFactory.novoJButton("SomaData", (char) 0, acaoFuncao, null, null);
    JButton buttonPegaValorCampo = ComponenteFactory.novoJButton("PegaValorCampo", (char) 0, acaoFuncao, null, null);

    JButton buttonTamanho = ComponenteFactory.novoJButton("Tamanho", (char) 0, acaoFuncao, null, null);
    JButton buttonNumero = ComponenteFactory.novoJButton("Numero", (char) 0, acaoFuncao, null, null);
    JButton buttonLog10 = ComponenteFactory.novoJButton("Log10", (char) 0, acaoFuncao, null, null);
    JButton buttonConverteDecimal = ComponenteFactory.novoJButton("ConverteDecimal", (char) 0, acaoFuncao, null, null);
    JButton buttonValidarNormal = ComponenteFactory.novoJButton("ValidarNormal", (char) 0, acaoFuncao, null, null);
    JButton buttonContem = ComponenteFactory.novoJButton("Contem", (char) 0, acaoFuncao, null, null);
    JButton buttonRaizQuadrada = ComponenteFactory.novoJButton("Raiz Quadrada", (char) 0, acaoFuncao, null, null);
    JButton buttonNotacaoCientifica = ComponenteFactory.novoJButton("Notação Científica", (char) 0, acaoFuncao, null, null);
    JButton buttonLimpaMascara = ComponenteFactory.novoJButton("LimpaMascara", (char) 0, acaoFuncao, null, null);

    /**
     * Error message area; it holds a single space when empty so the titled border keeps its
     * height.
     */
    JLabel labelMsn = ComponenteFactory.novoJLabel(" ", dimTemp);
    EstiloDocumento doc = new EstiloDocumento(textExp);
    /**
     * Accepted expression returned by getExpressao. It only changes through setExpressao or a
     * successful Ok, so Cancel returns whatever it held before.
     */
    private String exp = "";
    /**
     * Empty arrays by default, so the list dialogs and loops work even if no setter is called.
     */
    private String[] camposBanco = new String[0];
    private String[] camposExame = new String[0];
    /**
     * Items whose expression this dialog is editing. The self-reference and indirect-reference
     * checks on Ok iterate it, so it must not be null.
     */
    private Componente[] componentes = new Componente[0];
    private Pagina pagina;
    /**
     * 0 validates with SintaticoExpressao; any other value uses SintaticoCondicao.
     */
    private int tipo;
    /**
     * Maps each function button to the type code passed to DialogoFuncaoFactory. Codes do not
     * follow the on-screen order, for example PegaValorCampo is 16 and LimpaMascara is 14.
     */
    private Map<Object, Integer> funcoes = new HashMap<Object, Integer>();

    /**
     * Builds a modal dialog for a Frame or a Dialog parent. Any other object, including null,
     * yields null, so callers must check the result.
     */
    public static DialogoExpressao novaInstancia(Object pai, String titulo, int tipo)
    {
        if (pai instanceof Frame)
        {
            return new DialogoExpressao((Frame) pai, titulo, true, tipo);
        }
        else if (pai instanceof Dialog)
        {
            return new DialogoExpressao((Dialog) pai, titulo, true, tipo);
        }
        return null;
    }

    /**
     * Construction errors are shown through ErrorLogger rather than thrown, which can leave a
     * partly built dialog. Centering must follow iniciar, because it reads the size that iniciar
     * sets.
     */
    public DialogoExpressao(Frame pai, String title, boolean modal, int tipo)
    {
        super(pai, title, modal);
        if (pai instanceof Laboratorio)
        {
            ((Laboratorio) pai).addDisposeListener(this);
        }
        try
        {
            this.tipo = tipo;
            iniciar();
            if (pai != null)
            {
                this.setLocation(
                    ScreenUtil.getCentralizado(
                        pai.getBounds(),
                        this.getSize()));
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(
                pai,
                ex.getMessage(),
                ex.getStackTrace(),
                "DialogoExpressao: 135");
        }
    }

    /**
     * Same as the Frame constructor, except there is no DisposeListener registration, since only a
     * Laboratorio frame offers one.
     */
    public DialogoExpressao(Dialog pai, String title, boolean modal, int tipo)
    {
        super(pai, title, modal);
        try
        {
            this.tipo = tipo;
            iniciar();
            if (pai != null)
            {
                this.setLocation(
                    ScreenUtil.getCentralizado(
                        pai.getBounds(),
                        this.getSize()));
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(
                pai,
                ex.getMessage(),
                ex.getStackTrace(),
                "DialogoExpressao: 155");
        }
    }

    /**
     * Lays out the dialog as a text pane, message label and seven button rows in one column, with
     * Ok and Cancel along the bottom. It also fills funcoes and wires the change and colour
     * listeners.
     */
    private void iniciar()
    {
        this.setSize(new Dimension(850,400));
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panelCentro, BorderLayout.CENTER);
        this.getContentPane().add(panelBarra, BorderLayout.SOUTH);
        //PainelBarra
        panelBarra.setBorder(BorderFactory.createEtchedBorder());
        panelBarra.add(buttonOk);
        panelBarra.add(buttonCancelar);
        //PainelCampo
        panelCampo.add(ComponenteFactory.novoJLabel(
            "Campo",
            new Dimension(100, 22)));
        panelCampo.add(buttonVariaveis);
        panelCampo.add(buttonBanco);
        panelCampo.add(buttonExame);
        //PainelOpLogico
        panelOpLogico.add(ComponenteFactory.novoJLabel(
            "Op. lógico",
            new Dimension(100, 22)));
        panelOpLogico.add(buttonE);
        panelOpLogico.add(buttonOu);

        //PainelOpMatematico
        panelOpMatematico.add(ComponenteFactory.novoJLabel(
            "Op. matemático",
            new Dimension(100, 22)));
        panelOpMatematico.add(buttonMais);
        panelOpMatematico.add(buttonMenos);
        panelOpMatematico.add(buttonMulti);
        panelOpMatematico.add(buttonDiv);
        panelOpMatematico.add(buttonExp);

        //PainelOpRelacional
        panelOpRelacional.add(ComponenteFactory.novoJLabel(
            "Op. relacional",
            new Dimension(100, 22)));
        panelOpRelacional.add(buttonIgual);
        panelOpRelacional.add(buttonDiferente);
        panelOpRelacional.add(buttonMaior);
        panelOpRelacional.add(buttonMenor);
        panelOpRelacional.add(buttonMaiorIgual);
        panelOpRelacional.add(buttonMenorIgual);

        //PainelFuncao
        panelFuncao.add(ComponenteFactory.novoJLabel(
            "Função",
            new Dimension(100, 22)));
        panelFuncao.add(buttonSe);
        panelFuncao.add(buttonCopia);
        panelFuncao.add(buttonVazio);
        panelFuncao.add(buttonZero);
        panelFuncao.add(buttonExtenso);
        panelFuncao.add(buttonTamanho);
        panelFuncao.add(buttonNumero);
        panelFuncao.add(buttonData);
        panelFuncao.add(buttonSomaData);
        panelFuncao.add(buttonPegaValorCampo);

        panelFuncao2.add(ComponenteFactory.novoJLabel(
        "",
        new Dimension(100, 22)));
        panelFuncao2.add(buttonLog10);
        panelFuncao2.add(buttonConverteDecimal);
        panelFuncao2.add(buttonValidarNormal);
        panelFuncao2.add(buttonContem);
        panelFuncao2.add(buttonRaizQuadrada);
        panelFuncao2.add(buttonLimpaMascara);
        panelFuncao2.add(buttonNotacaoCientifica);

        panelCor.add(ComponenteFactory.novoJLabel(
            "Cor",
            new Dimension(100, 22)));
        panelCor.add(buttonConfiguracaoCor);
        labelMsn.setBorder(BorderFactory.createTitledBorder(""));
        textExp.setFont(new Font("Monospaced", Font.PLAIN, 13));
        textExp.setStyledDocument(doc);
        doc.addChangeListener(new ChangeListener()
        {
            // Any edit clears a shown error. Length above 1 distinguishes a real message from the
            // single-space placeholder.
            public void stateChanged(ChangeEvent e)
            {
                if (labelMsn.getText().length() > 1)
                {
                    labelMsn.setText(" ");
                }
            }
        });
        
        //adiciona o listener nos botoes de configuracao de cor
        buttonConfiguracaoCor.addActionListener(new ActionListener(){

        	// The colour button is also passed this at creation. Its extra listener opens the
        	// colour dialog, while actionPerformed matches none of its branches.
        	public void actionPerformed(ActionEvent e){
        		getConfigurarCor();
        	}
        });
        
        //criando map pra indexar o tipo de função
        funcoes.put(buttonSe, new Integer(0));
        funcoes.put(buttonCopia, new Integer(1));
        funcoes.put(buttonVazio, new Integer(2));
        funcoes.put(buttonZero, new Integer(3));
        funcoes.put(buttonExtenso, new Integer(4));
        funcoes.put(buttonTamanho, new Integer(5));
        funcoes.put(buttonNumero, new Integer(6));        
        funcoes.put(buttonData, new Integer(7));
        funcoes.put(buttonSomaData, new Integer(8));
        // PegaValorCampo takes code 16 even though it sits in the first function row.
        funcoes.put(buttonPegaValorCampo, new Integer(16));

        funcoes.put(buttonLog10, new Integer(9));
        funcoes.put(buttonConverteDecimal, new Integer(10));
        funcoes.put(buttonValidarNormal, new Integer(11));
        funcoes.put(buttonContem, new Integer(12));
        funcoes.put(buttonRaizQuadrada, new Integer ( 13 ) );
        // Notação Científica is 15 and LimpaMascara is 14, the reverse of the order in which they
        // are added to the row.
        funcoes.put(buttonNotacaoCientifica, new Integer(15));
        funcoes.put(buttonLimpaMascara, new Integer(14));
        
        // Every cell fills its row horizontally. Only row 0, the scrolling text pane with weighty
        // 0.5, takes extra vertical space, while rows 1 to 8 keep their preferred height because
        // weighty is reset to 0.
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 0.5;
        cons.weighty = 0.5;
        panelCentro.add(new JScrollPane(textExp), cons);
        cons.weighty = 0;
        cons.gridy = 1;
        panelCentro.add(labelMsn, cons);
        cons.gridy = 2;
        panelCentro.add(panelCampo, cons);
        cons.gridy = 3;
        panelCentro.add(panelOpLogico, cons);
        cons.gridy = 4;
        panelCentro.add(panelOpMatematico, cons);
        cons.gridy = 5;
        panelCentro.add(panelOpRelacional, cons);
        cons.gridy = 6;
        panelCentro.add(panelFuncao, cons);
        cons.gridy = 7;
        panelCentro.add(panelFuncao2, cons);
        cons.gridy = 8;
        panelCentro.add(panelCor, cons);
        textExp.setEditable(true);
        ScreenUtil.requisitarFoco(textExp);
    }

    /**
     * Stores the array reference as given; the Ok checks read it later.
     */
    public void setComponentes(Componente[] comp)
    {
        this.componentes = comp;

    }
    /**
     * Also replaces camposBanco with the page's fields, so whichever of setPagina and
     * setCamposBanco is called last decides the Banco list.
     */
    public void setPagina(Pagina pagina)
    {
        this.pagina = pagina;
        if(pagina != null)
        {
            this.camposBanco = pagina.getCamposBanco();
        }
    }

    /**
     * Operators are inserted with a space on each side so they stay separate tokens from the names
     * around them. Examples are " e " and " <= ".
     */
    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();
        if (obj == buttonE)
        {
            insereTexto(" e ");
        }
        else if (obj == buttonOu)
        {
            insereTexto(" ou ");
        }
        else if (obj == buttonMais)
        {
            insereTexto(" + ");
        }
        else if (obj == buttonMenos)
        {
            insereTexto(" - ");
        }
        else if (obj == buttonMulti)
        {
            insereTexto(" * ");
        }
        else if (obj == buttonDiv)
        {
            insereTexto(" / ");
        }
        else if (obj == buttonExp)
        {
            insereTexto(" ^ ");
        }
        else if (obj == buttonIgual)
        {
            insereTexto(" = ");
        }
        else if (obj == buttonDiferente)
        {
            insereTexto(" <> ");
        }
        else if (obj == buttonMaior)
        {
            insereTexto(" > ");
        }
        else if (obj == buttonMenor)
        {
            insereTexto(" < ");
        }
        else if (obj == buttonMenorIgual)
        {
            insereTexto(" <= ");
        }
        else if (obj == buttonMaiorIgual)
        {
            insereTexto(" >= ");
        }
        else if (obj == buttonVariaveis)
        {
            // The modal list dialog chooses variables by the same rule as acaoFuncao. Its selected
            // item is inserted at the caret after it closes.
            DialogoLista dl = new DialogoLista(
                this,
                "Variáveis de impressão",
                true);
            if (pagina != null &&
                pagina.getTipoConfiguracao() == 0 &&
                pagina.getListaVariaveis() != null)
            {
                dl.setItens(pagina.getListaVariaveis());
            }
            else if (pagina != null && pagina.getTipoConfiguracao() == 0)
            {
                dl.setItens(
                    new String[] {"dataAtual", "versaoLayout"});
            }
            else
            {
                dl.setItens(Impressao.Variaveis.getVariaveis());
            }
            dl.setVisible(true);
            insereTexto(dl.getItemSelecionado());

        }
        else if (obj == buttonExame)
        {
            DialogoLista dcc = new DialogoLista(
                this,
                "Campos do exame",
                true);
            dcc.setItens(this.camposExame);
            dcc.setVisible(true);
            insereTexto(dcc.getItemSelecionado());

        }
        else if (obj == buttonBanco)
        {
            DialogoLista dl = new DialogoLista(
                this,
                "Campos do banco",
                true);
            dl.setItens(this.camposBanco);
            dl.setVisible(true);
            insereTexto(dl.getItemSelecionado());

        }
        else if (obj == buttonOk)
        {
            // Blank or whitespace-only text skips every check and is accepted as typed.
            boolean ok = true;
            if (textExp.getText().trim().length() > 0)
            {
                Sintatico sin;
                if (tipo == 0)
                {
                    sin = new SintaticoExpressao(textExp.getText(), 8);
                }
                else
                {
                    sin = new SintaticoCondicao(textExp.getText(), 8);
                }
                // Pulls tokens until the NULO end token or the first error token. tok is left
                // holding the token that stopped the loop, and its pos drives the highlight and
                // the caret.
                Token tok = sin.getProxToken();
                // percorre os tokens até o fim da expressão ou até um erro
                for (;tok.id != Token.NULO &&!tok.erro;tok = sin.getProxToken());
                if (tok.erro)
                {
                    labelMsn.setText("Erro: " + tok.erroDesc);
                    doc.destacarErro(tok.pos);
                    textExp.setCaretPosition(tok.pos);
                    textExp.grabFocus();
                    ok = false;
                }
                else
                {
                    String str;
                    // Each later check runs only if the earlier ones passed, so at most one error
                    // is reported per Ok. The highlight goes to the first case-insensitive
                    // occurrence of the name in the text.
                    if ((str = this.autoReferencia()).length() > 0)
                    {
                        labelMsn.setText("Erro: a expressão não pode se auto referenciar.");
                        int pos = textExp.getText().toLowerCase().indexOf(str.toLowerCase());
                        doc.destacarErro(pos);
                        textExp.setCaretPosition(pos);
                        textExp.grabFocus();
                        ok = false;
                    }
                    else
                    {
                        String[] ref;
                        // campoReferencia returns a two-element array only when it finds an
                        // indirect reference, and an empty array otherwise.
                        if ((ref = this.campoReferencia()).length == 2)
                        {
                            labelMsn.setText("Erro: o item \"" + ref[0] + "\" já faz referência ao item " +
                                ref[1]);
                            int pos = textExp.getText().toLowerCase().indexOf(ref[0].toLowerCase());
                            doc.destacarErro(pos);
                            textExp.setCaretPosition(pos);
                            textExp.grabFocus();
                            ok = false;
                        }
                        else if ((str = this.referenciaItemInvalido()).length() > 0)
                        {
                            labelMsn.setText("Erro: a expressão não pode referenciar o item \"" + str +"\"");
                            int pos = textExp.getText().toLowerCase().indexOf(str);
                            doc.destacarErro(pos);
                            textExp.grabFocus();
                            ok = false;
                        }
                    }
                }
            }
            // Only a passing expression is stored and closes the dialog. On error the dialog stays
            // open and exp is unchanged.
            if (ok)
            {
                exp = textExp.getText();
                this.dispose();
            }
        }
        else if (obj == buttonCancelar)
        {
            // Cancel leaves exp as it was, either "" or the value given to setExpressao.
            this.dispose();
        }
    }

    /**
     * Finds the first page item of type Rotulo, ResultadoAnterior, Forma or Imagem whose
     * lower-case name occurs anywhere in the text. The test is a plain substring search, so an
     * item named "peso" also matches text containing "pesoTotal". It returns "" when there is no
     * page or no match.
     */
    private String referenciaItemInvalido()
    {
        String nome;
        if (pagina != null)
        {
            String exp = textExp.getText().toLowerCase();
            Component[] comp = pagina.getComponents();
            for (int i = 0; i < comp.length; i++)
            {
                if (comp[i] instanceof Rotulo || comp[i] instanceof ResultadoAnterior
                    || comp[i] instanceof Forma || comp[i] instanceof Imagem)
                {

                    nome = ((Componente) comp[i]).getNome().toLowerCase();
                    if (exp.indexOf(nome) > -1)
                    {
                        return nome;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Unlike referenciaItemInvalido, this compares whole identifiers taken by
     * Token.getIdentificadores from the lower-cased text. It returns the original-case name of the
     * first entry in componentes that appears, or "" when none does.
     */
    private String autoReferencia()
    {
        List<String> campos = Token.getIdentificadores(textExp.getText().toLowerCase());
        for (Componente comp : componentes)
        {
            if (campos.contains(comp.getNome().toLowerCase()))
            {
                return comp.getNome();
            }
        }
        return "";
    }
    /**
     * Catches a one-level cycle. For each Expressao item on the page whose name is used in the
     * text, ignoring case, it searches that item's own expression for the name of any item being
     * edited. Example: editing B with text "A + 1", where A's expression is "B * 2", returns {"A",
     * "B"}.
     */
    private String[] campoReferencia()
    {
        if (pagina != null)
        {
            List<String> itens = Token.getIdentificadores(textExp.getText());
            Component[] comp = pagina.getComponents();
            for (int i = 0; i < comp.length; i++)
            {
                if (comp[i] instanceof Expressao)
                {
                    Expressao expr = (Expressao) comp[i];
                    for (String item : itens)
                    {
                        if (item.equalsIgnoreCase(expr.getNome()))
                        {
                            //verifica se este item faz referencia a
                            //algum componente
                            String tmp = expr.getExpressao().toLowerCase();
                            for (int k = 0; k < componentes.length; k++)
                            {
                                if (tmp.indexOf(componentes[k].getNome().toLowerCase()) > -1)
                                {
                                    return new String[] {expr.getNome(), componentes[k].getNome()};
                                }
                            }
                        }
                    }
                }
            }
        }
        return new String[0];
    }

    /**
     * Inserts at the caret, re-highlights, then moves the caret past the inserted text so repeated
     * clicks append in order. Failures are shown through ErrorLogger and are not thrown to the
     * button handlers.
     */
    private void insereTexto(String texto)
    {
        try
        {
            int pos = textExp.getCaretPosition();
            doc.insertString(pos, texto, null);
            doc.highLight();
            textExp.setCaretPosition(pos + texto.length());
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoExpressao: 450");
        }
    }

    public String getExpressao()
    {
        return exp;
    }

    /**
     * Sets both exp and the pane, so cancelling after this still returns the expression that was
     * passed in.
     */
    public void setExpressao(String exp)
    {
        try
        {
            this.exp = exp;
            textExp.setText(exp);
            doc.highLight();
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoExpressao: 473");
        }
    }

    /**
     * 
     * Método para atribuir um campo, ou vários a lista de
     * campos do banco de dados.
     * 
     * @param campos campos a serem atribuídos ao Array de campos do Banco de dados.
     */
    public void setCamposBanco(String[] campos)
    {
        this.camposBanco = campos;
    }

    /**
     * 
     * Método para atribuir um campo, ou vários a lista de
     * campos retirados dos exames.
     * 
     * @param campos campos a serem atribuídos ao Array de campos extraídos dos exames.
     */
    public void setCamposExame(String[] campos)
    {
        this.camposExame = campos;
        // The stored array is sorted here, so the Exame list and the function dialogs see the
        // fields in that order.
        StringUtil.ordenar(this.camposExame);
    }

    /**
     * Método responsável pelo popup Configurador de Cores. <p>
     * 
     * Abre o diálogo para escolha da cor e, se confirmado, insere na
     * expressão o valor hexadecimal da cor escolhida entre aspas.<p>
     */
    public void getConfigurarCor(){
    	
    	/**instancia do dialogo de configuração de cores*/
    	DialogoCor dc = DialogoCor.novaInstancia(this, "Configuração de Cor");
    	
    	
    	// A null dialog, or a dialog that is not confirmed, inserts nothing.
    	if(dc != null){
    		dc.setVisible(true);
    		
    		if(dc.ok()){
    			/**armazena em uma string o valor do hexadecimal convertido através da cor escolhida em dc*/    		
    			String corHexadecimal = "\"" + converteRgbParaHexadecimal(dc.getCor()) + "\"";
    		
    			/**adiciona a string do hexadecimal escolhido na expressão do textPane*/
    			insereTexto(corHexadecimal);
    		}
    	}

    }
    
    /**
     * Este método converte um valor RGB para hexadecimal.
     * 
     * O resultado tem a forma "#rrggbb", completado com zeros à esquerda.
     * 
     * @param cor cor a ser convertida
     * @return String
     */
    private String converteRgbParaHexadecimal(Color cor){
    	StringBuffer res=new StringBuffer();
    	res.append("#");
    	// The mask drops the alpha byte and keeps 24 RGB bits. toHexString omits leading zeros,
    	// and the loop restores them. Example: Color(0,10,255) has getRGB 0xFF000AFF, masked to
    	// 0x000AFF, which gives "aff"; three zeros are prepended, producing "#000aff" in lower
    	// case.
    	String val = Long.toHexString(cor.getRGB() & 0xFFFFFFL);
    	
    	for(int i = 0; i < 6 - val.length(); i++){
    		res.append("0");
    	}
    	
    	res.append(val);
    	
    	return res.toString();	
    }

}
