/*
 * Collects extra per-exam data for a requisition in a modal dialog and writes the normalized
 * values into the exam and requisition records. The three-argument carregaAdicionais stores the
 * confirmation flag and walks the requisition's "listaexames". Each distinct exam and material
 * pair is passed to carregaDadosAdicionais, which loads the exam XML through
 * DadosAdicionaisService, parses it as ExameAlvaro and gets the InfoComplementar list. It then
 * either rebuilds and shows the dialog or takes the XML values as they are. Every value, typed or
 * not, goes through atualizaValores, which fills exr_ fields, pac_dum and the accumulated
 * "dadosadicionais" text.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisSaoCamilo extends JDialog implements DadosAdicionais, ActionListener {

    private static final String EXR_VOLUMEDIURESE = "exr_volumediurese";
    private static final String EXR_PLAQUETA = "exr_plaquetas";
    private static final String EXR_IDADE = "exr_idade";
    private static final String PAC_DUM = "pac_dum";
    private static final String REQ_ALTURA = "req_altura";
	private static final String REQ_PESO = "req_peso";
	private static final String PAC_CPF = "pac_cpf";
	/**
	 * Tag names compared, ignoring case, in configurarDadosAdicionais to choose each field's
	 * format.
	 */
	private static final String TIPO = "tipo";
	private static final String ALTURA = "altura";
	private static final String PESO = "peso";
	private static final String VOLUME = "volume";
	private static final String DUM = "data";
	private static final String IDADE = "idade";
	private static final String RG = "rg";
	private static final String CPF = "cpf";
	private static final String NUMERO = "numero";
	/**
	 * Also matched as a tag in configurarDadosAdicionais; it gets the same field format as VOLUME.
	 */
	private static final String VOLUME_URINARIO = "VOLUME URINARIO (ML)";
	
    List<DadoAdicional> dados;

    /**
     * Rebuilt for every exam: panelExame holds the requisition and exam labels, and panelDados
     * holds one row per InfoComplementar.
     */
    JPanel panelExame = new JPanel(new GridBagLayout());
    JPanel panelDados = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
    JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

    JLabel labelExame = new JLabel();
    JLabel labelRequisicao = new JLabel();
	private DadosAdicionaisService service;
	/**
	 * Stays on the instance after the three-argument carregaAdicionais sets it, so later
	 * two-argument calls reuse the last value.
	 */
	private boolean isConfirmarDados = false;


    /**
     * The dialog is modal, so setVisible(true) in carregaDadosAdicionais blocks until a button
     * handler hides it.
     */
    public DadosAdicionaisSaoCamilo() {
        super(Laboratorio.getInstancia());
        setModal(true);
        setLayout(new BorderLayout());
        add(panelDados, BorderLayout.CENTER);
        panelBotoes.add(botaoOk);
        panelBotoes.add(botaoCancelar);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelExame, BorderLayout.NORTH);
        setTitle("Dados Adicionais");
        Funcoes.montaEnter(panelDados);
        Funcoes.montaEnter(panelBotoes);
        service =  new DadosAdicionaisService();
    }

    /**
     * Clears both panels and lays out one grid row per info item: name label in column 0, a text
     * field prefilled with the current value in column 1 (the only column that stretches), and the
     * unit label in column 2.
     */
    public void configurarDadosAdicionais(List<InfoComplementar> info, String exame, String requisicao, String paciente) {
        GridBagConstraints c = new GridBagConstraints();
        labelExame.setText("Exame: " + exame);
        labelRequisicao.setText("Requisição:" + requisicao + " - " + paciente);
        panelExame.removeAll();
        panelExame.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        panelExame.add(labelRequisicao, c);
        c.gridy++;
        panelExame.add(labelExame, c);
        panelDados.removeAll();
        panelDados.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < info.size(); i++) {
            JLabel labelDado = new JLabel(info.get(i).getNome());
            JLabel labelUnidade = new JLabel(info.get(i).getUnidade());
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            panelDados.add(labelDado, c);
            TTextField editDado = null;
            // The tag, matched ignoring case, picks the novoTTextField arguments; peso and altura
            // share one format, and any unmatched tag falls through to a decimal TTextField(5,
            // DECIMAL, 2).
            if (info.get(i).getTag().equalsIgnoreCase(TIPO)) {
                editDado = ComponenteFactory.novoTTextField(2, 1);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(IDADE)) {
                editDado = ComponenteFactory.novoTTextField(3, 1);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(VOLUME)) {
                editDado = ComponenteFactory.novoTTextField(4, 1);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(VOLUME_URINARIO)) {
                editDado = ComponenteFactory.novoTTextField(4, 1);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase("tempo")) {
                editDado = ComponenteFactory.novoTTextField(5, 6);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(PESO) || info.get(i).getTag().equalsIgnoreCase(ALTURA)) {
                editDado = ComponenteFactory.novoTTextField(5, 2);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(DUM)) {
                editDado = ComponenteFactory.novoTTextField(10, 4);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(CPF)) {
                editDado = ComponenteFactory.novoTTextField(14, 8);
                editDado.setText(info.get(i).getValor().toString());
            } else if (info.get(i).getTag().equalsIgnoreCase(RG)) {
                editDado = ComponenteFactory.novoTTextField(18, 5);
                editDado.setText(info.get(i).getValor().toString());
            } else {
                editDado = new TTextField(5, TTextField.DECIMAL, 2);
                editDado.setText(info.get(i).getValor().toString());
            }
            editDado.setPreferredSize(new Dimension(100, 20)); //Evitar um tamanho maior desnecessário
            // The tag becomes the field name; carregaDadosAdicionais reads it back as nomeCampo,
            // which is how each typed value is routed in atualizaValores.
            editDado.setName(info.get(i).getTag());
            c.gridx = 1;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            panelDados.add(editDado, c);
            c.gridx = 2;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            panelDados.add(labelUnidade, c);
            // Bumped after the row is added, so the next item's three components go on the line
            // below.
            c.gridy = i + 1;
            // Only the first field asks for focus.
            if (i == 0) {
                ScreenUtil.requisitarFoco(editDado);
            }
        }
        setLocationRelativeTo(getParent());
        pack();
    }

    @Override
    public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {
        // An absent or empty exam list counts as success. Otherwise it stops and returns false at
        // the first exam whose data could not be completed, leaving the later exams untouched.
        ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
        if (exames == null || exames.size() == 0) {
            return true;
        }
        Statement st = Conexao.getStatement();
        Map<String, Registro> chaves = new HashMap<String, Registro>();
        for (Registro r : exames) {
            // The key is the two codes joined with no separator; for example, exam "HEM" with
            // material "01" gives "HEM01". Only the "dadosadicionais" text is copied to a repeated
            // pair, not the exr_ fields.
            final String chave = r.getString("exa_codigo").concat(r.getString("mco_codigo"));
            if (chaves.containsKey(chave)) {
                //mesmo exame e material: reaproveita os dados adicionais já informados
                r.setValor("dadosadicionais", chaves.get(chave).getValor("dadosadicionais"));
            } else {
                chaves.put(chave, r);
                if (!carregaDadosAdicionais(codLabExterno, st, r, requisicao)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when there is no XML for the exam, because then there is nothing to ask.
     */
    private boolean carregaDadosAdicionais(String codLabExterno, Statement st, Registro exa, Registro req) {
        final String exame = exa.getString("exa_codigo");
        final String material = exa.getString("mco_codigo");
        final String paciente = req.getString("pac_codigo");
        final String requisicao = req.getString("req_codigo");
        try {
            List<String> dadosComValores = new ArrayList<String>();
            String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
            if (Funcoes.textoVazio(xml)) {
                return true;
            }
            ExameAlvaro exAlvaro = new ExameAlvaro(xml);
            List<InfoComplementar> infoComplementares = service.carregaInfoComplementarAlvaro(exAlvaro, exa, req);
            // The dialog opens when service.contemValores reports no values, or when confirmation
            // was requested and there is at least one item. Otherwise the XML values are written
            // straight through.
            if (!service.contemValores(infoComplementares) || (isConfirmarDados && !infoComplementares.isEmpty())) {
                configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);
                setVisible(true);
                // Runs after the modal dialog is hidden; fields are read in panel order, and
                // dadosComValores is fresh for each exam.
                for (Component c : panelDados.getComponents()) {
                    if (!(c instanceof TTextField)) {
                        continue;
                    }
                    TTextField textField = (TTextField) c;
                    // Cancel empties every field, so a cancelled dialog with at least one field
                    // ends here with a warning and false.
                    if (Funcoes.textoVazio(textField)) {
                        Funcoes.mensagem(this, "Os dados adicionais do exame " + exame + " não foram preenchidos!",
                                Funcoes.MENSAGEM_AVISO);
                        return false;
                    }
                    String valor = ((TTextField) c).getText();
                    String nomeCampo = ((TTextField) c).getName();
                    atualizaValores(valor, nomeCampo, exa, req, dadosComValores);
                }
            }else{
            	for(InfoComplementar info: infoComplementares){
            		atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
            	}
            }
        } catch (SQLException e) {
            return false;
        }
        return true;
    }
   
    /**
     * The category flags use case-sensitive substring matching on nomeCampo. A tag such as
     * "volume" sets isVolume, but "VOLUME URINARIO (ML)" does not and is stored as an exr_ field.
     */
    public static void atualizaValores(String valor, String nomeCampo, Registro exa, Registro req, List<String> dadosComValores) {
    	final boolean isVolume = nomeCampo.contains("volume");
        final boolean isPeso = nomeCampo.contains("peso");
        final boolean isAltura = nomeCampo.contains("altura");
        final boolean isDum = nomeCampo.contains("data");
        valor = valor.replace(",", ".");
        // The comma becomes a dot first, so "1,75" parses as 1.75; an empty or non-numeric text
        // yields 0.
        final float valorNumerico  = (!Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor)) ? Float.valueOf(valor) : 0.0f;
        if (isVolume) {
            // Volume is truncated, not rounded: "250,7" gives 250.7 and then "250", stored only in
            // exr_volumediurese.
            valor = String.valueOf((int) valorNumerico);
            exa.setValor("exr_volumediurese", valor);
        }
        if (isPeso) {
            // Weight is rounded: "70,6" gives 71.
            final int peso = Math.round(valorNumerico);
            valor = String.valueOf(peso);
        }

        if (isAltura) {
            // A value with a dot is treated as metres and turned into centimetres: "1,75" becomes
            // "1.75", then 175. A value without a dot, such as "175", is kept.
            String altura = valor.contains(".") ? String.valueOf(Math.round(valorNumerico * 100)) : valor;
            valor = altura;
        }

        if (isDum) {
            // The date goes to the requisition before the punctuation stripping below, so pac_dum
            // keeps its separators.
            req.setValor("pac_dum", valor);
        }

        // Separators are removed from what remains; a default decimal field typed as "3,5" becomes
        // "3.5" and then "35".
        valor = StringUtil.limpaString(valor, new String[]{",", ".", "/", "-"});

        // For example, tag "peso" is stored as exr_peso; date and volume were already stored
        // elsewhere.
        if (!isDum && !isVolume) {
            exa.setValor("exr_".concat(nomeCampo), valor);
        }
        
        // Each call appends "tag=value" and rewrites the whole text, so after peso and altura it
        // reads "peso=71&#xA;altura=175".
        dadosComValores.add(nomeCampo + "=" + valor);
        final String adicionais = StringUtil.implode(dadosComValores, "&#xA;"); //(esse texto significa que vai ter um enter(quebra de linha)
        exa.setValor("dadosadicionais", adicionais);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == botaoOk) {
            setVisible(false);
        } else if (e.getSource() == botaoCancelar) {
            for (Component c : panelDados.getComponents()) {
                if (!(c instanceof TTextField)) {
                    continue;
                }
                ((TTextField) c).setText("");
            }
            setVisible(false);
        }
    }

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.emptyList();
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		// Stored before delegating because carregaDadosAdicionais reads the field, not a
		// parameter.
		this.isConfirmarDados = isConfirmarDados;
		return carregaAdicionais(codLabExterno, requisicao);
	}
}
