/*
 * A label bound to a database field name, whose setValor turns a field value into text according
 * to its type and mask. Dates use the mask as a date pattern, and numbers use it as a
 * DecimalFormat pattern when it is valid. Any other value, or any value when there is no mask,
 * goes through ExpUtil.getStringObject.
 */
package evtevex.relatorio.gerador.item;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.ExpUtil;

import java.text.DecimalFormat;
import java.util.Date;

public class CampoBanco extends Rotulo implements ItemValor{
    
    private String campo;
    private String mascara;

    @Override
    public void setValor(Object valor) {
        // A null value leaves the previous text unchanged.
        if(valor!=null){
            if(mascara!=null && mascara.length()>0){
                if(valor instanceof Date){
                    // 'a' becomes 'y' and 'h' becomes 'k', so a mask dd/MM/aaaa is passed on as
                    // dd/MM/yyyy.
                    setTexto(Funcoes.formataData(mascara.replace('a', 'y').replace('h', 'k'), (Date)valor));
                }else if(StringUtil.validaDouble(valor.toString())){
                    String masc=StringUtil.trocarCaractere(mascara, ',', '.');
                    
                    if(StringUtil.validaMascaraNumero(masc)){
                       setTexto(new DecimalFormat(masc).format(Double.parseDouble(StringUtil.strDecimal(valor.toString())))); 
                    }else{
                       setTexto(StringUtil.strDecimal(valor.toString())); 
                    }
                }else{
                    setTexto(ExpUtil.getStringObject(valor));
                }
            }else{
                setTexto(ExpUtil.getStringObject(valor));
            }
        }
    }    
    
    @Override
    public String getCampoBanco(){
        return campo;
    }
    
    public void setCampoBanco(String campo){
        this.campo=campo;
    }
    
    public void setMascara(String mascara){
        this.mascara=mascara;
    }
    
    
}
