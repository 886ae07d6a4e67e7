/*
 * Pairs an exam code, kept in the string part of CodString, with an integer material code, and can
 * carry an optional field name in campoExame. equals and hashCode use only the exam and material
 * codes, so campoExame never affects matching in lists, sets or maps. toString builds a display
 * label by querying BDUtil on every call.
 */
package evtevex.laboratorio.interfaceamento.exames;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.CodString;

public class ExameMaterial extends CodString {

    private String campoExame = "";

    /**
     * The material is passed first to super; the rest of the class reads it back through codigo
     * and reads the exam through string.
     */
    public ExameMaterial(final String exame, final Integer material) {
        super(material, exame);
    }

    @Override
    public String toString() {
        // Usa a filial padrão para buscar a abreviatura do material e a descrição do exame
        final String fil_codigo = Variaveis.filialPadrao;
        final StringBuilder str = new StringBuilder(this.string);
        // Each lookup has its own catch, so a failing material lookup still lets the exam
        // description be added. A failure prints the stack trace and the label goes on without
        // that part.
        try { 
            str.append(" (").append(BDUtil.getMatAbreviatura(fil_codigo, this.codigo.toString())).append(")");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        try {
            str.append(" - ").append(BDUtil.getExmDescricao(fil_codigo, this.string));
        } catch (final Exception ex) {
            ex.printStackTrace();
        }        
        return str.toString();
    }

    public String getNomeExame() {
        return this.getString();
    }

    public String getCodigoMaterial() {
        return this.getCodigo().toString();
    }

    public String getCampoExame() {
        return campoExame;
    }

    public void setCampoExame(String campoExame) {
        this.campoExame = campoExame;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExameMaterial) {
            final String exame = ((ExameMaterial) o).getNomeExame();
            final String mater = ((ExameMaterial) o).getCodigoMaterial();
            // The material is compared as text, so it matches on its decimal form.
            if (exame != null && mater != null && exame.equals(this.getNomeExame()) && mater.equals(this.getCodigoMaterial())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals; exam GLI with material 2 hashes the string
        // "GLI2".
        return (this.getNomeExame() + this.getCodigoMaterial()).hashCode();
    }
}
