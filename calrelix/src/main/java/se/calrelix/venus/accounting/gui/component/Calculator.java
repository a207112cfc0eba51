/*
 * A Swing panel that works as a desk calculator, with a read-only display row above five rows of
 * five buttons. Each button's handler reads and rewrites the display text. Digits, the dot and DEL
 * build up the number being typed, and the unary function buttons replace the display with their
 * result at once. The four operators and "=" go through operatorClickOperation, which folds the
 * displayed number into a running result using the operator pressed before it, so a chain is
 * worked strictly left to right. Key presses become clicks on the button whose name equals the
 * typed character, so keyboard and mouse run the same handlers.
 */
package se.calrelix.venus.accounting.gui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.border.BevelBorder;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXPanel;

/**
 *
 *  JPanel som emulerar en kalkylator.
 */
public class Calculator extends JXPanel {

    /**
     * All components are created, laid out and wired inside initComponents, so the panel is ready
     * once construction returns.
     */
    public Calculator() {
        initComponents();
    }
 
    private void initComponents() {

        panel1 = new JXPanel();
        txtOutput = new javax.swing.JTextField();
        panel2 = new JXPanel();
        btnXSquare = new JXButton();
        btnXCube = new JXButton();
        btn10Ex = new JXButton();
        btnDel = new JXButton();
        btnAC = new JXButton();
        panel3 = new JXPanel();
        btn7 = new JXButton();
        btn8 = new JXButton();
        btn9 = new JXButton();
        btnQuotient = new JXButton();
        btnSqrt = new JXButton();
        panel4 = new JXPanel();
        btn4 = new JXButton();
        btn5 = new JXButton();
        btn6 = new JXButton();
        btnProduct = new JXButton();
        btnCbrt = new JXButton();
        panel5 = new JXPanel();
        btn1 = new JXButton();
        btn2 = new JXButton();
        btn3 = new JXButton();
        btnMinus = new JXButton();
        btn1byX = new JXButton();
        panel6 = new JXPanel();
        btn0 = new JXButton();
        btnPlusMinus = new JXButton();
        btnDot = new JXButton();
        btnPlus = new JXButton();
        btnEqual = new JXButton();

        setupButtonLook();

        // Six rows with the column count left to the layout; as exactly six components are added,
        // each row holds one, and the display row gets the same height as every button row.
        setLayout(new java.awt.GridLayout(6, 0, PADDING, PADDING));

        this.setBorder(new BevelBorder(BevelBorder.RAISED));
        panel1.setLayout(new java.awt.GridLayout(1, 0));

        // Made read-only so the display is changed by the button handlers rather than typed into
        // directly.
        txtOutput.setEditable(false);
        txtOutput.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        panel1.add(txtOutput);

        add(panel1);

        // Each button row is a five-column grid, so the five buttons added in order fill it from
        // left to right.
        panel2.setLayout(new java.awt.GridLayout(0, 5, PADDING, PADDING));

        btnXSquare.setText("<html><body>x<sup>2</sup></body></html>");
        // setName gives the key getButton matches against; only one-character names such as "7" or
        // "+" can be reached from the keyboard, while names such as "XSquare" or "Quotient" cannot
        // match a single typed character.
        btnXSquare.setName("XSquare");
        panel2.add(btnXSquare);

        btnXCube.setText("<html><body>x<sup>3</sup></body></html>");
        btnXCube.setName("XCube");
        panel2.add(btnXCube);

        btn10Ex.setText("<html><body>10<sup>x</sup></body></html>");
        btn10Ex.setName("10Ex");
        panel2.add(btn10Ex);

        btnDel.setForeground(new java.awt.Color(255, 0, 0));
        btnDel.setText("DEL");
        btnDel.setName("DEL");
        panel2.add(btnDel);

        btnAC.setForeground(new java.awt.Color(255, 0, 0));
        btnAC.setText("AC");
        btnAC.setName("AC");
        panel2.add(btnAC);

        add(panel2);

        panel3.setLayout(new java.awt.GridLayout(0, 5, PADDING, PADDING));

        btn7.setText("7");
        btn7.setName("7");
        panel3.add(btn7);

        btn8.setText("8");
        btn8.setName("8");
        panel3.add(btn8);

        btn9.setText("9");
        btn9.setName("9");
        panel3.add(btn9);

        btnQuotient.setText("/");
        btnQuotient.setName("Quotient");
        panel3.add(btnQuotient);

        btnSqrt.setText("sqrt");
        btnSqrt.setName("sqrt");
        panel3.add(btnSqrt);

        add(panel3);

        panel4.setLayout(new java.awt.GridLayout(0, 5, PADDING, PADDING));

        btn4.setText("4");
        btn4.setName("4");
        panel4.add(btn4);

        btn5.setText("5");
        btn5.setName("5");
        panel4.add(btn5);

        btn6.setText("6");
        btn6.setName("6");
        panel4.add(btn6);

        btnProduct.setText("*");
        btnProduct.setName("*");
        panel4.add(btnProduct);

        btnCbrt.setText("cbrt");
        btnCbrt.setName("cbrt");
        panel4.add(btnCbrt);

        add(panel4);

        panel5.setLayout(new java.awt.GridLayout(0, 5, PADDING, PADDING));

        btn1.setText("1");
        btn1.setName("1");
        panel5.add(btn1);

        btn2.setText("2");
        btn2.setName("2");
        panel5.add(btn2);

        btn3.setText("3");
        btn3.setName("3");
        panel5.add(btn3);

        btnMinus.setText("-");
        btnMinus.setName("-");
        panel5.add(btnMinus);

        btn1byX.setText("1/x");
        btn1byX.setName("1/x");
        panel5.add(btn1byX);

        add(panel5);

        panel6.setLayout(new java.awt.GridLayout(0, 5, PADDING, PADDING));

        btn0.setText("0");
        btn0.setName("0");
        panel6.add(btn0);

        btnPlusMinus.setText("+/-");
        btnPlusMinus.setName("+/-");
        panel6.add(btnPlusMinus);

        btnDot.setText(".");
        btnDot.setName(".");
        panel6.add(btnDot);

        btnPlus.setText("+");
        btnPlus.setName("+");
        panel6.add(btnPlus);

        btnEqual.setText("=");
        btnEqual.setName("=");
        panel6.add(btnEqual);

        add(panel6);

        // Listeners are attached only after every button exists, because setupActionListeners
        // dereferences each button field.
        setupActionListeners();
        
        // The typed character is turned into a String and matched against button names, and
        // doClick fires that button's ActionListeners just as a mouse click does. Example:
        // pressing the 5 key finds btn5 and ends in showDigit('5'). A character that matches no
        // name makes getButton return null, and nothing happens.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                JXButton button = getButton(String.valueOf(e.getKeyChar()));
                if(button != null) {
                  button.doClick();
                }
            }});
    }
    
    /**
     * Digit buttons call showDigit directly and btnPlus sets its operator inline, while the other
     * buttons forward to their own handler methods below.
     */
    private void setupActionListeners() {
    	btnXSquare.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnXSquareActionPerformed(evt);
			}
		});
        btnXCube.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnXCubeActionPerformed(evt);
            }
        });
        btn10Ex.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn10ExActionPerformed(evt);
            }
        });
        btnDel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDelActionPerformed(evt);
            }
        });
        btnAC.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnACActionPerformed(evt);
            }
        });
        btn7.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('7');
            }
        });
        btn8.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('8');
            }
        });
        btn9.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('9');
            }
        });
        btnQuotient.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnQuotientActionPerformed(evt);
            }
        });
        btnSqrt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSqrtActionPerformed(evt);
            }
        });
        btn4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('4');
            }
        });
        btn5.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('5');
            }
        });
        btn6.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('6');
            }
        });
        btnProduct.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnProductActionPerformed(evt);
            }
        });
        btnCbrt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCbrtActionPerformed(evt);
            }
        });
        btn1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('1');
            }
        });
        btn2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('2');
            }
        });
        btn3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('3');
            }
        });
        btnMinus.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMinusActionPerformed(evt);
            }
        });
        btn1byX.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn1byXActionPerformed(evt);
            }
        });
        btn0.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showDigit('0');
            }
        });
        btnPlusMinus.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPlusMinusActionPerformed(evt);
            }
        });
        btnDot.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDotActionPerformed(evt);
            }
        });
        btnPlus.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The displayed number is settled against the previously pending operator before
                // '+' becomes the new pending one. Swapping these two calls would apply '+' to the
                // number typed before it.
                operatorClickOperation();
                setClickedOperator('+');
            }
        });
        btnEqual.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEqualActionPerformed(evt);
            }
        });
    	
    }

    /**
     * Justerar knapparnas utseende.
     */
    private Dimension buttonDimension = new Dimension(10,10);
    /**
     * Gives each JXButton found among this panel's direct children the same shared Dimension as
     * its preferred, minimum and maximum size.
     */
    private void setupButtonLook() {
    	// Samma mått.
    	for(Component c : this.getComponents()) {
    		if(c instanceof JXButton) {
    			c.setPreferredSize(buttonDimension);
    			c.setMaximumSize(buttonDimension);
    			c.setMinimumSize(buttonDimension);
    		}
    	}
    	
    }
    
    /**
     * Settles the pending operation, then records '/' for the next one; a zero right operand
     * leaves Infinity or NaN in result and on the display.
     */
    private void btnQuotientActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnQuotientActionPerformed

        operatorClickOperation();
        setClickedOperator('/');
    } // GEN-LAST:event_btnQuotientActionPerformed

    /**
     * Negates the display, e.g. "5" becomes -5.0 and is shown as "-5"; an empty display is left
     * alone. Setting the function flag makes the next digit start a fresh number instead of
     * extending the negated one.
     */
    private void btnPlusMinusActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnPlusMinusActionPerformed

        String input = txtOutput.getText();
        if (!input.equals("")) {
            double tempResult = Double.parseDouble(input) * -1;
            showDotZeroTruncatedOutput(String.valueOf(tempResult));
        }
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btnPlusMinusActionPerformed

    /**
     * Adds a dot only when none is present, so "3.1" stays "3.1". The two flags are neither read
     * nor cleared here, so after an operator or a function, a digit typed after the dot still
     * replaces the whole display.
     */
    private void btnDotActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnDotActionPerformed

        if (!dotExist()) {
            txtOutput.setText(txtOutput.getText() + '.');
        }
    } // GEN-LAST:event_btnDotActionPerformed

    /**
     * Squares the displayed value and shows it without a trailing ".0", e.g. "3" gives 9.0, shown
     * as "9". An empty display returns before parsing and leaves the function flag as it was.
     */
    private void btnXSquareActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnXSquareActionPerformed

        if (txtOutput.getText().equals("")) {
            return;
        }
        double input = Double.parseDouble(txtOutput.getText());
        double square = Math.pow(input, 2);
        String output = String.valueOf(square);
        showDotZeroTruncatedOutput(output);
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btnXSquareActionPerformed

    /**
     * Cubes the displayed value the same way, e.g. "-2" gives -8.0, shown as "-8".
     */
    private void btnXCubeActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnXCubeActionPerformed

        if (txtOutput.getText().equals("")) {
            return;
        }
        double input = Double.parseDouble(txtOutput.getText());
        double square = Math.pow(input, 3);
        String output = String.valueOf(square);
        showDotZeroTruncatedOutput(output);
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btnXCubeActionPerformed

    /**
     * Raises ten to the displayed value, e.g. "2" gives 100.0, shown as "100". Large results come
     * back in exponent form such as "1.0E20", which isNumber still accepts.
     */
    private void btn10ExActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btn10ExActionPerformed

        if (txtOutput.getText().equals("")) {
            return;
        }
        double input = Double.parseDouble(txtOutput.getText());
        double square = Math.pow(10, input);
        String output = String.valueOf(square);
        showDotZeroTruncatedOutput(output);
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btn10ExActionPerformed

    /**
     * Drops the last character, e.g. "123" becomes "12", and removes nothing from an empty
     * display. Clearing the function flag lets the next digit append to what remains, but
     * operatorClicked is not cleared, so right after an operator a digit still replaces the
     * display.
     */
    private void btnDelActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnDelActionPerformed

        String input = txtOutput.getText();
        if (!input.equals("")) {
            String output = input.substring(0, input.length() - 1);
            txtOutput.setText(output);
        }
        setFunctionButtonClicked(false);
    } // GEN-LAST:event_btnDelActionPerformed

    /**
     * Returns every piece of calculator state to its starting value, so the next number entered
     * becomes the first operand and no operator is pending.
     */
    private void btnACActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnACActionPerformed

        txtOutput.setText("");
        setFunctionButtonClicked(true);
        setOperatorClicked(false);
        beforeFirstOperatorClick = true;
        clickedOperator = (char) 0;
        result = 0;
    } // GEN-LAST:event_btnACActionPerformed

    /**
     * Shows the square root, e.g. "16" gives "4". A negative value gives "NaN", which fails
     * isNumber at the next operator press and resets the calculation.
     */
    private void btnSqrtActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnSqrtActionPerformed

        String input = txtOutput.getText();
        if (!input.equals("")) {
            double squareRoot = Math.sqrt(Double.parseDouble(input));
            String output = String.valueOf(squareRoot);
            showDotZeroTruncatedOutput(output);
        }
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btnSqrtActionPerformed

    /**
     * Unlike sqrt, the cube root accepts negatives, e.g. "-27" gives "-3".
     */
    private void btnCbrtActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnCbrtActionPerformed

        String input = txtOutput.getText();
        if (!input.equals("")) {
            double cubicRoot = Math.cbrt(Double.parseDouble(input));
            String output = String.valueOf(cubicRoot);
            showDotZeroTruncatedOutput(output);
        }
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btnCbrtActionPerformed

    /**
     * Shows the reciprocal, e.g. "4" gives "0.25". "0" gives "Infinity", which, like NaN, fails
     * isNumber at the next operator press.
     */
    private void btn1byXActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btn1byXActionPerformed

        String input = txtOutput.getText();
        if (!input.equals("")) {
            double tempResult = 1 / Double.parseDouble(input);
            String output = String.valueOf(tempResult);
            showDotZeroTruncatedOutput(output);
        }
        setFunctionButtonClicked(true);
    } // GEN-LAST:event_btn1byXActionPerformed

    private void btnMinusActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnMinusActionPerformed

        operatorClickOperation();
        setClickedOperator('-');
    } // GEN-LAST:event_btnMinusActionPerformed

    private void btnProductActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnProductActionPerformed

        operatorClickOperation();
        setClickedOperator('*');
    } // GEN-LAST:event_btnProductActionPerformed
    
    /**
     * Settles the pending operation, then clears the pending operator and marks that no first
     * operand is held, so the shown result becomes the first operand of whatever operator comes
     * next. operatorClicked stays set, so a digit typed now starts a new number.
     */
    private void btnEqualActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_btnEqualActionPerformed

        operatorClickOperation();
        setClickedOperator((char) 0);
        beforeFirstOperatorClick = true;
    } // GEN-LAST:event_btnEqualActionPerformed

    /**
     * A result in exponent form such as "1.0E20" counts as already holding a dot.
     */
    public boolean dotExist() {
        return txtOutput.getText().indexOf('.') >= 0;
    }

    /**
     * After an operator or a function the display holds a finished value, so the digit replaces
     * it; otherwise it is appended, e.g. "12" and '3' give "123". Both flags are then cleared, so
     * the digits that follow extend the new number.
     */
    public void showDigit(char digit) {  
        if (operatorClicked || functionButtonClicked) {
            txtOutput.setText(String.valueOf(digit));
        } else {
            txtOutput.setText(txtOutput.getText() + digit);
        }
        operatorClicked = false;
        setFunctionButtonClicked(false);
    }

    /**
     * Removes the ".0" that String.valueOf puts on whole doubles, e.g. "4.0" becomes "4"; "2.5"
     * and "1.0E10" do not end in ".0" and are shown as given.
     */
    public void showDotZeroTruncatedOutput(String output) { 
        if (output.endsWith(".0")) {
            output = output.substring(0, output.length() - 2);
        }
        txtOutput.setText(output);
    }

    /**
     * Accepts an optional leading minus followed by digits, dots and exponent text such as
     * "1.0E10". The words "NaN" and "Infinity" fail the character check.
     */
    public boolean isNumber(String input) { 
        // The sign is dropped before checking, so "-2.5" is tested as "2.5". A lone "-" becomes
        // empty and, like an empty display, later fails to parse.
        if (input.startsWith("-")) {
            input = input.substring(1, input.length());
        }
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // A '-' is allowed past the first position for negative exponents such as "1.0E-5";
            // misplaced signs or dots are left for Double.parseDouble to reject.
            if (!Character.isDigit(ch) && ch != '.' && ch != 'E' && ch != '-') {
                return false;
            }
        }

        // For a case of more than one dot.
        double number;
        try {
            number = Double.parseDouble(input);
        } catch (NumberFormatException ex) {
            return false;
        }

        // Text made only of allowed characters can still overflow: "1E400" passes the character
        // check but parses to Infinity and is rejected here.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return false;
        }
        else {
            return true;
        }

    }

    /**
     * Returns 0 instead of throwing NumberFormatException for text Double.parseDouble rejects,
     * such as "" or "1.2.3".
     */
    double parseDouble(String input) { 
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setFunctionButtonClicked(boolean functionButtonClicked) { 
        this.functionButtonClicked = functionButtonClicked;
    }

    public void setOperatorClicked(boolean operatorClicked) { 
        this.operatorClicked = operatorClicked;
    }


    public void setClickedOperator(char clickedOperator) { 
        this.clickedOperator = clickedOperator;
    }

    // Define what would happen when an operator button is clicked.
    public void operatorClickOperation() { 

        // Example: "12", '+', "3", '=' first stores 12 in result, then adds 3 when '=' arrives and
        // shows "15". A chain such as 2 + 3 * 4 is worked left to right, showing 5 at '*' and 20
        // at '='. The caller records the new pending operator only after this returns.
        String input = txtOutput.getText();

        if (isNumber(input)) {

            double number = Double.parseDouble(input);

            if (!beforeFirstOperatorClick) {
                // Do calculation.
                switch (clickedOperator) {
                    // The value (char) 0, or any other unmatched character, leaves result
                    // unchanged before it is shown.
                    case '*':
                        result *= number;
                        break;
                    case '/':
                        result /= number;
                        break;
                    case '+':
                        result += number;
                        break;
                    case '-':
                        result -= number;
                        break;
                }
                showDotZeroTruncatedOutput(String.valueOf(result));
            }
            else {
                // This will be the first operation.
                result = number;
                beforeFirstOperatorClick = false;
            }

            // Marks that the display now holds a settled value, so the next digit starts the right
            // operand.
            setOperatorClicked(true);
        }
        else {
            // Text that is not a finite number, such as "", "NaN" or "Infinity", drops the whole
            // calculation. The operator the caller records next is overwritten before use, because
            // the following valid operator press takes the display as a new first operand.
            result = 0;
            setClickedOperator((char) 0);
            beforeFirstOperatorClick = true;
        }

    }


    /* Main method.
    * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Opens the calculator on its own in a packed frame whose close button ends the program.
        JXFrame appFrame = new JXFrame("Kalkylator");
        appFrame.getContentPane().add(new Calculator(),BorderLayout.CENTER);
        appFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        appFrame.pack();
        appFrame.setVisible(true);

    }
    
    
	/**
	 * Returns the first JXButton among this panel's direct children and its sub-panels' children
	 * whose name equals the given string, or null if there is none.
	 */
	private JXButton getButton(String name) {
		for(Component c : this.getComponents()) {
			if(c instanceof JXPanel) {
				for(Component d : ((JXPanel) c).getComponents()) {
					// Names are matched exactly and case-sensitively against those set in
					// initComponents.
					if(d instanceof JXButton && name.equals(((JXButton) d).getName())) {
						return (JXButton) d;
					}
				}
			}
			if(c instanceof JXButton) {
				if(name.equals(((JXButton) c).getName())) {
					return (JXButton )c;
				}
			}
		}
		return null;
	}

    private JXButton btn0;
    private JXButton btn1;
    private JXButton btn1byX;
    private JXButton btn2;
    private JXButton btn3;
    private JXButton btn4;
    private JXButton btn5;
    private JXButton btn6;
    private JXButton btn7;
    private JXButton btn8;
    private JXButton btn9;
    private JXButton btn10Ex;
    private JXButton btnAC;
    private JXButton btnCbrt;  
    private JXButton btnDel;
    private JXButton btnDot;
    private JXButton btnEqual;
    private JXButton btnMinus;
    private JXButton btnPlus;
    private JXButton btnPlusMinus;
    private JXButton btnProduct;
    private JXButton btnQuotient;
    private JXButton btnSqrt;
    private JXButton btnXCube;
    private JXButton btnXSquare;
    private JXPanel panel1;
    private JXPanel panel2;
    private JXPanel panel3;
    private JXPanel panel4;
    private JXPanel panel5;
    private JXPanel panel6;
    private javax.swing.JTextField txtOutput;
    /**
     * Set once an operator press has taken a valid number, which tells showDigit to replace the
     * display; cleared by showDigit and AC.
     */
    private boolean operatorClicked = false;
    /**
     * Set by the unary functions, +/- and AC, and cleared by DEL and showDigit; it also makes
     * showDigit start a new number.
     */
    private boolean functionButtonClicked = false;
    /**
     * Running total and left operand, combined with the displayed number at each operator press.
     */
    private double result;
    /**
     * Operator waiting for its right operand; (char) 0 means none and matches no case in
     * operatorClickOperation.
     */
    private char clickedOperator;
    /**
     * True while no first operand is held; the next valid operator press then stores the display
     * in result instead of calculating.
     */
    private boolean beforeFirstOperatorClick = true;
    /**
     * Pixel gap between rows and between the buttons within a row.
     */
    private static final int PADDING = 2;

}
