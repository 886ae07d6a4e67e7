package evtevex.comum;

import evtevex.util.Funcoes;

import java.util.Date;

import javax.swing.JLabel;

/**
 * Exibe a data na maneira GRANDE, em DIA, MÊS e ANO, com nome do dia da semana
 *
 */
class JLabelDataAgenda extends JLabel {

    private Date data = new Date();

    public JLabelDataAgenda(Date data) {
        super();
        setData(data);
    }

    /**
     * Null means the current date. The text is always rebuilt from the date using
     * Funcoes.formataData.
     */
    public void setData(Date data) {
        if (data == null) {
            this.data = new Date();
        } else {
            this.data = data;
        }
        super.setText(Funcoes.formataData("EEEEE, d 'de' MMMMM 'de' yyyy", this.data));
    }

    public Date getData() {
        return data;
    }

    /**
     * Every outside text change is ignored, including any setText made by JLabel's constructor;
     * only setData changes the shown text.
     */
    @Deprecated
    @Override
    public void setText(String text) {
        //nao faz nada
    }
}
